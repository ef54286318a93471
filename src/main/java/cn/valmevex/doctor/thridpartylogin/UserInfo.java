package cn.valmevex.doctor.thridpartylogin;

/**
 * 第三方帐户信息, the type OnLoginListener.onSignUp takes; nothing reads its members.
 */
public class UserInfo {
}
