/*
 * Downloads an update package on a new background thread into the cache folder as update.apk. It
 * reports to a DownloadProgress whose callbacks are all posted to the main thread through one
 * Handler. On success it calls complete and then starts the system installer on the file; any
 * exception while connecting, reading or writing calls error instead. Only the initial 0 percent
 * is ever reported.
 */
package cn.valmevex.doctor.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.valmevex.doctor.base.common.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载升级包，完成后交给系统安装
 */
public class UpgradeHelper {

	private final Context context;
	private final DownloadProgress downloadProgress;
	/**
	 * Bound to the main looper, so callbacks reach the main thread even though the download runs
	 * on another thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpgradeHelper(Context context, DownloadProgress downloadProgress) {
		this.context = context;
		this.downloadProgress = downloadProgress;
	}

	/**
	 * @param url the package's address; empty means the server's own update package
	 */
	public void downloadInBackground(final String url) {
		// A null url counts as empty as well.
		final String address = TextUtils.isEmpty(url) ? Urls.getMopHostUrl() + "/download" : url;
		new Thread() {
			@Override
			public void run() {
				// One progress report, before anything can fail: the caller shows its dialog on each
				// report and dismisses it on error or complete.
				postProgress(0);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					// Every download writes over the same file, update.apk.
					final File file = new File(FileUtils.path, "update.apk");
					file.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							downloadProgress.complete();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK is needed because context may be the application rather
							// than an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							downloadProgress.error();
						}
					});
				}
			}
		}.start();
	}

	private void postProgress(final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloadProgress.progress(percent);
			}
		});
	}
}
