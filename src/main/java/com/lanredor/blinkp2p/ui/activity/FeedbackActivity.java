/*
 * Collects a contact, which must be a phone number or an email, and a feedback text. It checks
 * both and sends them as one message to a fixed host on port 6060 through the shared UDP socket.
 * The custom action bar holds the commit and back buttons, and the status bar and action bar
 * backgrounds take the current skin colour. The UDP receive thread and mainHandler are created
 * only when a valid commit is made, and onDestroy interrupts that receive thread. The heartbeat
 * thread is kept running as in the other screens.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.Tool.Tools;
import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.getdata.sender.SendMsgThread;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.datamodel.SkinConfig;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.util.UIHelper;
import com.lanredor.blinkp2p.setdata.data.SendMsg;
import com.lanredor.blinkp2p.ui.Handle.HeartHandler;
import com.lanredor.blinkp2p.ui.Handle.MainHandler;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.UnsupportedEncodingException;

public class FeedbackActivity extends mBaseActivity {

	private TextView mTextView_commit;
	private EditText edit_contacts;
	private EditText edit_text;

	private ActionBar mActionbar;
	private LinearLayout mactionbarback;
	private ImageView mImageViewActionMenu;
	private TextView mtv_title;
	/**
	 * Assigned only in initThread, so it stays null until the first valid commit.
	 */
	private MainHandler mainHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// The commit listener set up here reads edit_contacts and edit_text only when it is
		// clicked, so assigning them in initview afterwards is enough.
		initactionbar();
		initview();
		sendHeartThread();
	}

	@Override
	protected void onDestroy() {
		// If no commit was made, mainHandler is still null when it is passed here.
		RecvThread recvThread = RecvThread.getInstance(UdpSocket.getState(),
				mainHandler, this, null);
		recvThread.interrupt();
		super.onDestroy();
	}

	private void initview() {
		edit_contacts = (EditText) findViewById(R.id.init_activity_edit_connectway);
		edit_text = (EditText) findViewById(R.id.init_activity_edit_text);
	}

	/**
	 * Runs on each valid commit. It replaces mainHandler with a new one and starts the UDP
	 * receiver only if it is not already alive, so the reply to the feedback can be handled.
	 */
	private void initThread() {
		mainHandler = new MainHandler(this);
		// 如果UDP的接受线程没开启，开启之
		RecvThread recvThread = RecvThread.getInstance(UdpSocket.getState(),
				mainHandler, this, null);
		if (!recvThread.isAlive()) {
			MyApplication.getInstance().addThread(recvThread);
			recvThread.start();
		}
	}

	private void sendHeartThread() {
		Handler heartHandler = new HeartHandler(this);
		SendHeartThread msSendHeartThread = SendHeartThread.GetInstance(
				InitActivity.mPc_ip, InitActivity.mPc_port,
				UdpSocket.getState(), heartHandler);
		if (!msSendHeartThread.isAlive()) {
			msSendHeartThread.start();
		}
	}

	/**
	 * getActionBar needs API 11. The lookups below find views inside the custom action bar layout
	 * set here.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initactionbar() {
		mActionbar = getActionBar();
		mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionbar.setCustomView(R.layout.activity_main_actionbar);
		mactionbarback = (LinearLayout) findViewById(R.id.action_ll_back);
		RelativeLayout activity_actionbarLinear = (RelativeLayout) findViewById(R.id.activity_actionbarLinear);
		mTextView_commit = (TextView) findViewById(R.id.actionbar_textview_commit);
		mTextView_commit.setVisibility(View.VISIBLE);
		mTextView_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contacts = edit_contacts.getText().toString();// 联系方式
				String text = edit_text.getText().toString();// 文本信息
				// The checks run in order: both fields must be non-empty, the contact must pass
				// Tools.isMobile or Tools.isEmail, and then the byte-size limits apply. Each
				// failure shows its own toast.
				if (contacts.length() != 0 && text.length() != 0) {
					if (Tools.isMobile(contacts) || Tools.isEmail(contacts)) {
						// The limits count encoded bytes, not characters. With Android's default
						// UTF-8, a CJK character takes 3 bytes, so a text of 85 such characters
						// (255 bytes) passes and one of 86 (258 bytes) fails. The contact may have
						// at most 63 bytes.
						if (contacts.getBytes().length < 64
								&& text.getBytes().length < 256) {
							// The receiver is started before the message is sent, so the reply has
							// a thread ready to deliver it to mainHandler.
							initThread();
							MyProgressDIalog md = MyProgressDIalog
									.getInstance(FeedbackActivity.this);
							md.init();
							md.showProgressDialog();
							md.setmsg(R.string.sendfeed);
							LG.i(getClass(), "发送信息==" + contacts + "text=="
									+ text);
							// SendMsg.sendMsgFeedback builds the payload before the thread exists.
							// If it throws UnsupportedEncodingException, nothing is sent, and the
							// catch closes the progress dialog and shows an encoding error toast.
							try {
								// 发送意见反馈的信息
								new SendMsgThread(
										"feedback.example",
										6060,
										UdpSocket.getState(),
										SendMsg.sendMsgFeedback(contacts, text),
										mainHandler).start();
							} catch (UnsupportedEncodingException e) {
								MyProgressDIalog.dissmissProgress();
								UIHelper.ToastMessageNetError(
										FeedbackActivity.this,
										R.string.error_ucode);
								e.printStackTrace();
							}
						} else {
							UIHelper
									.ToastMessageNetError(
											FeedbackActivity.this,
											FeedbackActivity.this
													.getResources()
													.getString(
															R.string.error_feedback_islen));
						}
					} else {
						UIHelper
								.ToastMessageNetError(
										FeedbackActivity.this,
										FeedbackActivity.this
												.getResources()
												.getString(
														R.string.isPhoneorEmail));
					}
				} else {
					UIHelper.ToastMessageNetError(FeedbackActivity.this,
							FeedbackActivity.this.getResources().getString(
									R.string.error_feedback_isnull));
				}
			}
		});
		mactionbarback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.onBackPressed();
			}
		});
		mImageViewActionMenu = (ImageView) findViewById(R.id.action_imageview_menu);
		mtv_title = (TextView) findViewById(R.id.action_title);
		mtv_title.setText(R.string.feedback_appsetting);
		showorgoneback(true);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so it is set only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// The tint manager paints the status bar with the skin colour, so it matches the action
		// bar that is coloured below.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(SkinConfig.getInstance().getColor());
		mactionbarback.setBackgroundResource(SkinConfig.getInstance().getColor());
		activity_actionbarLinear.setBackgroundResource(SkinConfig.getInstance().getColor());
	}

	/**
	 * Sets or clears only the translucent-status bit and keeps all other window flags as they
	 * were, then writes the attributes back to the window.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Keeps exactly one of the back area and the menu icon visible. true shows back and hides the
	 * menu, and false does the reverse.
	 */
	private void showorgoneback(boolean show) {
		if (show) {
			mactionbarback.setVisibility(View.VISIBLE);
			mImageViewActionMenu.setVisibility(View.GONE);
		} else {
			mImageViewActionMenu.setVisibility(View.VISIBLE);
			mactionbarback.setVisibility(View.GONE);
		}
	}
	
}
