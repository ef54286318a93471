/*
 * Lazily opens one shared handle to valmevex.db and reopens it only when the application instance
 * has changed.
 */
package cn.valmevex.doctor.base.utils;

import cn.valmevex.doctor.base.ValmevexApplication;

import com.chinaway.framework.swordfish.DbUtils;

/**
 * 本地数据库（科室、医院、保险等）
 */
public class DbHelper {

	private static final String DB_NAME = "valmevex.db";

	private static DbUtils dbUtils;
	private static ValmevexApplication owner;

	/**
	 * The app's one database; version is its schema version.
	 */
	public static DbUtils getDbUtils(short version) {
		ValmevexApplication application = ValmevexApplication.getApplication();
		// The version is used only when the handle is created; later calls that pass another
		// version get the existing handle.
		if (dbUtils == null || owner != application) {
			dbUtils = DbUtils.create(application, DB_NAME, version);
			owner = application;
		}
		return dbUtils;
	}
}
