package cn.valmevex.doctor.thridpartylogin;

import java.util.HashMap;

/**
 * Callbacks for third-party login. Each boolean result decides whether the page closes.
 */
public interface OnLoginListener {
	/**
	 * 登录回调监听器
	 * 
	 * @return 是否关闭页面
	 */
	boolean onSignin(String platform, HashMap<String, Object> res);

	/**
	 * 注册回调函数
	 * 
	 * @param info
	 *            第三方帐户信息
	 * @return 是否关闭页面
	 */
	boolean onSignUp(UserInfo info);
}
