/*
 * Splash screen that runs a version check on a background thread. Depending on the result and the
 * saved login settings, it either starts P2P login or waits one second and opens the guide or the
 * init screen. Two handlers are used: handler receives version-check results and drives the local
 * steps, while mHandler, a SplashActivityHandle, receives messages from the P2P threads. Protocol
 * statics are filled before the P2P threads are created, because SendWantThread is built from
 * them.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.Tool.Tools;
import com.lanredor.blinkp2p.getdata.receiver.HoleRecvThread;
import com.lanredor.blinkp2p.getdata.sender.CheckVersionThread;
import com.lanredor.blinkp2p.getdata.sender.SendWantThread;
import com.lanredor.blinkp2p.getdata.sharedPreferences.LoginSharePrefences;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.datamodel.SkinConfig;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.values.LoginBeanGson;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.Handle.SplashActivityHandle;

import java.net.DatagramSocket;

public class SplashActivity extends mBaseActivity {

	// 延迟1秒
	private static final long SPLASH_DELAY_MILLIS = 1000;

	/**
	 * 跳转到Home的消息what
	 */
	private static final int GO_HOME = 1000;
	/**
	 * 跳转到引导页的消息what
	 */
	private static final int GO_GUIDE = 1001;
	// 是否第一次进入的标记SharedPreferences Name
	public static final String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * Receives messages from the P2P send and receive threads, and the 103 message posted by
	 * startP2P.
	 */
	public Handler mHandler = new SplashActivityHandle(this);

	private RelativeLayout splash_Linear = null;
	private TextView splashLoad = null;

	private Thread mThreadRecv;
	private Thread mThreadSendWant;

	/**
	 * Created on the main thread, so results posted by CheckVersionThread are handled on the UI
	 * thread, where init and the screen changes can run.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 获取版本无更新
			case VersionNoUpdate:
				// No update, a timeout and code 101 all go on to init by posting 888 rather than
				// calling it, so init runs in its own message.
				handler.sendEmptyMessage(888);
				break;

			// 获取版本有新版本
			case VersionUpdate:

				// Only the download starts here; no 888 is posted, so init does not run on this
				// path.
				cvt.downloadApk();
				break;

			// 检查更新访问超时，继续初始化
			case VersionOvertime:
				LG.i(getClass(), "访问更新超时");
				handler.sendEmptyMessage(888);
				break;
			case 101:
				handler.sendEmptyMessage(888);
				break;
			case 888:
				init();
				break;
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private DatagramSocket mDatagramSocket = null;
	/**
	 * 用户版本信息
	 */
	CheckVersionThread cvt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inithideStatuBar();
		setContentView(R.layout.activity_splash);
		splash_Linear = (RelativeLayout) findViewById(R.id.splash_Linear);
		splashLoad = (TextView) findViewById(R.id.splashLoad);
		SkinConfig skinconfig = Tools.getSkinConfig(SplashActivity.this);
		splash_Linear.setBackgroundResource(skinconfig.getColor());
		MyApplication.getInstance().addActivity(this);
		// The check thread reports back through handler with VersionNoUpdate, VersionUpdate or
		// VersionOvertime.
		cvt = new CheckVersionThread(handler, this);
		cvt.start();

	}

	/**
	 * UI显示初始化界面，P2P的启动
	 */
	private void init() {
		// 是否第一次运行
		boolean isFirstRun = LoginSharePrefences.GetLoginSharePrefences()
				.readfirst();

		// 如果第一次运行则将是否第一次运行标志置为false
		if (isFirstRun) {

			// 将是否第一次运行标志置为false
			LoginSharePrefences.GetLoginSharePrefences().wirtefirst();

			// Both writes happen only on the first run, after which readfirst no longer returns
			// true.
			LoginSharePrefences.GetLoginSharePrefences().wirteinfo();

		}

		LoginBeanGson account = LoginSetData.getIntance().getLoginAttr();
		// Only a saved account with auto-login set logs in at once; a null account or one without
		// auto-login waits SPLASH_DELAY_MILLIS (1000 ms) and then gets GO_HOME.
		if (account != null&&account.isAutologin()) {
			Protocol.UID = account.getUsername();
			Protocol.passwd = account.getPassword();
			Protocol.isremeber = true;
			Protocol.autologin = true;
			InitActivity.init();
			startP2P();
		} else {
			handler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);

		}
	}

	private void startP2P() {
		// Both P2P threads are given this same socket and report to mHandler.
		mDatagramSocket = UdpSocket.getState();
		mThreadSendWant = new SendWantThread(Protocol.UID, Protocol.passwd,
				mDatagramSocket, mHandler);
		mThreadSendWant.start();
		mThreadRecv = HoleRecvThread.getInstance(this, mDatagramSocket,
				mHandler, "p2p-server.example", 6060);
		// 103 is handled by SplashActivityHandle, not by handler.
		mHandler.sendEmptyMessage(103);
	}

	/**
	 * 直接进入主页面或引导界面
	 */
	private void goHome() {
		// A first run of the application goes to the guide instead of InitActivity.
		if (Tools.isFirstRunApplication(SplashActivity.this)) {
			goGuide();
		} else {
			splashLoad.setText("加载完成");
			Intent intent = new Intent(this, InitActivity.class);
			startActivity(intent);
			// finish removes the splash from the back stack, so Back does not return to it.
			finish();
		}

	}

	// 跳转到引导页
	private void goGuide() {
		Intent intent = new Intent(this, LeadActivity.class);
		startActivity(intent);
		finish();
	}

	// 用户更新版本
	public static final int VersionNoUpdate = 1;// 检测服务器版本变化 没变化
	public static final int VersionUpdate = 2;// 检测服务器版本有变化 ，用户升级版本
	public static final int VersionOvertime = 3; // 网路不稳定 跟服务器连接超时

}
