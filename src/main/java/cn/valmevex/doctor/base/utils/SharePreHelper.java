/*
 * Reads and writes saved login details in the private preference file user_info. Every getSpHelper
 * call returns a new wrapper over that same file, so instances share data through the file, not
 * through memory.
 */
package cn.valmevex.doctor.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息的保存（一个偏好文件）
 */
public class SharePreHelper {

	private final SharedPreferences sp;

	private SharePreHelper(Context context) {
		sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public static SharePreHelper getSpHelper(Context context) {
		return new SharePreHelper(context);
	}

	public String getAccount() {
		// Returns an empty string, not null, when nothing has been saved; getPassword behaves the
		// same way.
		return sp.getString("account", "");
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	public void saveLoginAccount(String account) {
		sp.edit().putString("account", account).commit();
	}

	public void savePassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	public void saveNickName(String nickName) {
		sp.edit().putString("nickName", nickName).commit();
	}

	public void saveUserId(String userId) {
		sp.edit().putString("userId", userId).commit();
	}

	public void saveThirdImageUrl(String url) {
		sp.edit().putString("thirdImageUrl", url).commit();
	}

	public void saveVersionCode(String versionCode) {
		sp.edit().putString("versionCode", versionCode).commit();
	}

	/** 保存登录状态 */
	public void saveState() {
		// Only the isLogin flag is written here; saveState and clearState leave the account and
		// the other keys in place.
		sp.edit().putBoolean("isLogin", true).commit();
	}

	/** 注销：清除登录状态 */
	public void clearState() {
		sp.edit().putBoolean("isLogin", false).commit();
	}
}
