/*
 * Reads the server host from resources through the application object, so it only works after the
 * application's onCreate has run.
 */
package cn.valmevex.doctor.base.common;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.ValmevexApplication;

/**
 * 服务器地址，取自资源 api_host（res/values/config.xml）
 */
public class Urls {

	public static String getMopHostUrl() {
		return ValmevexApplication.getApplication().getString(R.string.api_host);
	}
}
