/*
 * Downloads an APK over HttpURLConnection into the app cache on a new thread, then opens it with
 * ACTION_VIEW through a FileProvider content URI; an IOException from the download is logged and
 * no installer opens.
 */
package com.quarilia.mit_atrade.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装程序。下载在后台线程进行，不依附于发起的界面。
 */
public class ApkInstaller {
	private static final String TAG = Logger.tagOf(ApkInstaller.class);
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private final Context context;

	public ApkInstaller(Context context) {
		// The application context is kept so the installer holds no reference to an activity.
		this.context = context.getApplicationContext();
	}

	public void install(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					startInstaller(download(url));
				} catch (IOException e) {
					Logger.logError(TAG, "下载安装包失败：" + e.getMessage());
				}
			}
		}).start();
	}

	private File download(String url) throws IOException {
		File dir = new File(context.getCacheDir(), "apk");
		dir.mkdirs();
		// Same fixed name each time, so a new download overwrites the previous file.
		File file = new File(dir, "update.apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
		return file;
	}

	private void startInstaller(File apk) {
		// The authority must match the provider declared in the manifest, and its paths must cover
		// cache/apk, or getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_TYPE);
		// NEW_TASK is required when starting from a non-activity context; the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
