/*
 * Settings screen for the PC's upload folder, with links to password change, feedback, skin and
 * about screens. Each resume registers this screen and its handler with MainActivity, shows the
 * shared wait dialog, and sends request code 29 to the PC. The request goes through the UDP sender
 * when connectionType is 0; otherwise it goes over TCP with an 8-second CountTime timeout.
 * update() overrides the base activity and copies Filelook.uploadpath into the path text.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionThread;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.ui.Handle.MainHandler;
import com.lanredor.blinkp2p.ui.windows.CountTime;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;

/**
 * 设置：PC的上传目录，以及修改密码、意见反馈、皮肤、关于
 */
public class SettingsActivity extends mBaseActivity {
	/**
	 * Public and static so code outside this class can post to the screen; each onCreate replaces
	 * it, so it holds the newest instance's handler.
	 */
	public static MainHandler mHandler;
	private TextView mUploadPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackToolbar();
		setContentView(R.layout.activity_settings);
		setTitle(R.string.settings);
		mUploadPath = (TextView) findViewById(R.id.settings_uploadpath);
		mHandler = new MainHandler(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.receiveTo(this, mHandler, null);
		// init dismisses any earlier wait dialog and builds a non-cancellable one for this
		// context; showProgressDialog uses that static dialog, so init must come first.
		MyProgressDIalog.getInstance(this).init();
		MyProgressDIalog.showProgressDialog();
		// 0 selects the UDP path, which sends with the shared UDP socket's state.
		if (MainActivity.connectionType == 0) {
			new SendOpeartionThread(InitActivity.mPc_ip, InitActivity.mPc_port,
					UdpSocket.getState(), 0x1d).start();
		} else {
			// The timer starts before the request, so the whole wait is covered: -32 reaches
			// mHandler only if CountTime.ask is still false after 8 s.
			new CountTime(-32, mHandler).start();
			// 29 is the same code as 0x1d on the UDP path.
			new LookAndOthers(29, "").start();
		}
	}

	@Override
	public void update() {
		mUploadPath.setText(Filelook.uploadpath);
	}

	public void onOpen(View v) {
		// FeedbackActivity is the fallback for any view id not matched below.
		Class<?> screen = FeedbackActivity.class;
		if (v.getId() == R.id.settings_choose) {
			screen = Filelook.class;
		} else if (v.getId() == R.id.settings_changepass) {
			screen = ChangePassActivity.class;
		} else if (v.getId() == R.id.settings_skin) {
			screen = SkinActivity.class;
		} else if (v.getId() == R.id.settings_about) {
			screen = AboutActivity.class;
		}
		startActivity(new Intent(this, screen));
	}
}
