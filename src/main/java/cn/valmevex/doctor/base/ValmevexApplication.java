/*
 * Application subclass that stores itself in a static field when it is created, so utility classes
 * can reach it without a Context; it also holds the signed-in user whose token the request headers
 * read.
 */
package cn.valmevex.doctor.base;

import android.app.Application;

import cn.valmevex.doctor.main.entity.User;

/**
 * 应用入口，保存当前登录的用户
 */
public class ValmevexApplication extends Application {

	private static ValmevexApplication application;

	/**
	 * null when nobody is signed in.
	 */
	private User user;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static ValmevexApplication getApplication() {
		return application;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getCurrentUser() {
		return user;
	}
}
