/*
 * Callbacks that UpgradeHelper posts on the main thread while it downloads an update package.
 */
package cn.valmevex.doctor.base.utils;

/**
 * 下载进度回调（主线程）
 */
public interface DownloadProgress {

	void progress(int percent);

	void error();

	void complete();
}
