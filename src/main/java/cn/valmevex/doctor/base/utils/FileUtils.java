package cn.valmevex.doctor.base.utils;

import cn.valmevex.doctor.base.ValmevexApplication;

/**
 * 本地缓存文件的目录
 */
public class FileUtils {

	/** The app's cache folder, ending with "/". */
	public static String path = ValmevexApplication.getApplication().getCacheDir().getPath() + "/";
}
