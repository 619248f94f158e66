/*
 * Shows the about screen with a back toolbar and title, and fills a text view with the version
 * name returned by Tools.getVersionName. It also makes sure the heartbeat thread is running. That
 * thread is built from InitActivity's static PC address and port, the shared UDP socket state and
 * a HeartHandler bound to this activity.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.Tool.Tools;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.ui.Handle.HeartHandler;

public class AboutActivity extends mBaseActivity {

	private ActionBar mActionbar;
	private LinearLayout mactionbarback;
	private ImageView mImageViewActionMenu;

	private Button mBuuton_check;

	private TextView textView1 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackToolbar();
		setContentView(R.layout.activity_about);
		setTitle(R.string.about);
		sendHeartThread();

		// The lookup has to follow setContentView, because the view exists only once the layout is
		// inflated.
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(Tools.getVersionName(this));
	}
	private void sendHeartThread() {
		Handler heartHandler = new HeartHandler(this);
		SendHeartThread msSendHeartThread = SendHeartThread.GetInstance(
				InitActivity.mPc_ip, InitActivity.mPc_port,
				UdpSocket.getState(), heartHandler);
		// Start is skipped when the returned thread is already running, because calling start on a
		// started Thread throws IllegalThreadStateException.
		if (!msSendHeartThread.isAlive()) {
			msSendHeartThread.start();
		}
	}
}
