/*
 * Checks on a background thread whether the server offers a newer app version and reports one of
 * three SplashActivity codes to the handler. downloadApk separately copies the package file to
 * external storage and then opens the system installer on it. Both requests go through open, which
 * appends a request name to the fixed base and sets the timeouts.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.lanredor.blinkp2p.Tool.Tools;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.ui.activity.SplashActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：服务器版本与本地相同发1，更新发2，访问失败发3
 */
public class CheckVersionThread extends Thread {
	/**
	 * The request name, such as "version" or "app.apk", is appended to this base.
	 */
	private static final String SERVER = "http://update.example:8089/";
	private Handler mHandler;
	private Context context;

	public CheckVersionThread(Handler handler, Context context) {
		this.mHandler = handler;
		this.context = context;
	}

	private HttpURLConnection open(String name) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + name).openConnection();
		// Both connect and read stop after 3000 ms, so an unreachable server ends in the failure
		// branch instead of blocking the thread.
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(3000);
		return conn;
	}

	@Override
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(open("version").getInputStream()));
			// Only the first line of the reply is used. A reply with no line gives null here,
			// which throws and is reported as VersionOvertime.
			String version = reader.readLine().trim();
			reader.close();
			LG.i(getClass(), "server version=" + version);
			// Compares the strings character by character. For example, "1.2" against a local
			// "1.1" is positive and sends VersionUpdate, while an equal or smaller string sends
			// VersionNoUpdate.
			if (version.compareTo(Tools.getVersionName(context)) > 0) {
				mHandler.sendEmptyMessage(SplashActivity.VersionUpdate);
			} else {
				mHandler.sendEmptyMessage(SplashActivity.VersionNoUpdate);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(SplashActivity.VersionOvertime);
		}
	}

	/**
	 * 下载新版本的APK并打开安装界面
	 */
	public void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The file sits at the root of external storage and is overwritten on each
					// download.
					File apk = new File(Environment.getExternalStorageDirectory(), "blinkp2p.apk");
					InputStream in = open("app.apk").getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK lets startActivity work even when the stored context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					// A failed download is only printed; the handler gets no message.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
