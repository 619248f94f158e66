/*
 * Main screen after login. onCreate creates the static MainHandler and binds the shared transfer
 * list to an expandable list, registering as its observer. It also points the receiver for the
 * current connection type at MainHandler, sets up downloads and uploads, and starts the heartbeat
 * with a HeartHandler. Each PC command button goes through command, which shows a progress dialog
 * and sends by UDP or TCP. A taken or picked photo is added to the upload queue, and observer
 * updates redraw the list on the UI thread.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionMsg;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionThread;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.infaceter.TransObserver;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.values.PCINOF;
import com.lanredor.blinkp2p.setdata.camera.mCameraManager;
import com.lanredor.blinkp2p.ui.Handle.HeartHandler;
import com.lanredor.blinkp2p.ui.view.ListItem;
import com.lanredor.blinkp2p.ui.view.MyExpandableAdapter;
import com.lanredor.blinkp2p.ui.view.SelectPicPopupWindow;
import com.lanredor.blinkp2p.ui.windows.CountTime;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;

import java.io.File;
import java.util.LinkedList;

/**
 * 登录后的主界面：PC命令、传输列表、上传照片
 */
public class MainActivity extends mBaseActivity implements TransObserver {
	/**
	 * 0：UDP打洞，1：TCP中转
	 */
	public static int connectionType = 0;
	/**
	 * Static so other screens and threads can post to it. Each onCreate replaces it with a new
	 * handler.
	 */
	public static com.lanredor.blinkp2p.ui.Handle.MainHandler MainHandler;

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery pick.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private EditText mDelay, mOldPw, mNewPw;
	private TextView mInfo;
	private MyExpandableAdapter adapter;
	private SelectPicPopupWindow menuWindow;
	private String photoPath;
	/**
	 * Time of the last back press that showed the hint; it starts at 0.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackToolbar();
		setContentView(R.layout.activity_main);
		setTitle(R.string.app_name);
		MyApplication.getInstance().addActivity(this);
		// Created before the adapter, receiveTo and the download and upload setup, because each of
		// them is given this handler.
		MainHandler = new com.lanredor.blinkp2p.ui.Handle.MainHandler(this);
		mDelay = (EditText) findViewById(R.id.main_delay);
		mOldPw = (EditText) findViewById(R.id.main_old_pw);
		mNewPw = (EditText) findViewById(R.id.main_new_pw);
		mInfo = (TextView) findViewById(R.id.main_info_text);

		ExpandableListView list = (ExpandableListView) findViewById(R.id.main_list);
		adapter = new MyExpandableAdapter(this, TransportManagement.getInstance().getlinklist(), MainHandler);
		list.setAdapter(adapter);
		TransportManagement.getInstance().registerObserver(this);

		receiveTo(this, MainHandler, null);
		TransportManagement.getInstance().initDownload(MainHandler, null, this);
		TransportManagement.getInstance().initUpload(MainHandler, this);
		SendHeartThread heart = SendHeartThread.GetInstance(InitActivity.mPc_ip,
				InitActivity.mPc_port, UdpSocket.getState(), new HeartHandler(this));
		// Starting only when not alive keeps a running heartbeat from being started a second time.
		if (!heart.isAlive()) {
			heart.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the receiver back at MainHandler on return, since screens such as
		// FilePreviewActivity redirect it to their own handlers.
		receiveTo(this, MainHandler, null);
	}

	/**
	 * 让当前连接方式的接收线程把消息发给handler
	 */
	public static void receiveTo(Context context, Handler handler, Handler uiHandler) {
		if (connectionType == 0) {
			RecvThread recvThread = RecvThread.getInstance(UdpSocket.getState(), handler, context, uiHandler);
			// Only the UDP receiver is also registered with MyApplication; either receiver is
			// started only if it is not already alive.
			if (!recvThread.isAlive()) {
				MyApplication.getInstance().addThread(recvThread);
				recvThread.start();
			}
		} else {
			TcpReceiver tcpre = TcpReceiver.getInstance(handler, context, uiHandler);
			if (!tcpre.isAlive()) {
				tcpre.start();
			}
		}
	}

	/**
	 * 发送PC命令：UDP由udp发送，TCP由tcp发送，TCP超时由CountTime发出lost
	 */
	private void command(Thread udp, Thread tcp, int lost) {
		// The dialog is shown before sending, so both paths wait behind it. Only one of the two
		// threads is started. Under TCP a CountTime also posts the lost code; for example,
		// onRestartPc gives 117.
		MyProgressDIalog.getInstance(this).init();
		MyProgressDIalog.showProgressDialog();
		if (connectionType == 0) {
			udp.start();
		} else {
			new CountTime(lost, MainHandler).start();
			tcp.start();
		}
	}

	private static Thread udp(int op) {
		return new SendOpeartionThread(InitActivity.mPc_ip, InitActivity.mPc_port, UdpSocket.getState(), op);
	}

	public void onShutdown(View v) {
		String delay = mDelay.getText().toString();
		if (delay.length() == 0) {
			// An empty delay field is sent as "0".
			delay = "0";
		}
		command(new SendOpeartionMsg(InitActivity.mPc_ip, InitActivity.mPc_port,
				UdpSocket.getState(), 0x0d, delay, MainHandler), new LookAndOthers(13, delay), 116);
	}

	public void onRestartPc(View v) {
		command(udp(0x19), new LookAndOthers(25, ""), 117);
	}

	public void onLock(View v) {
		command(udp(0x1b), new LookAndOthers(27, ""), 1180);
	}

	/**
	 * 收到88的handler关闭等待框并置isget，此时显示PC信息
	 */
	public void onInfo(View v) {
		// isget is cleared first, so the dismiss listener shows only info that arrived for this
		// request.
		PCINOF.GetInstance().setIsget(false);
		command(udp(0x1a), new LookAndOthers(26, ""), 127);
		// The listener runs whenever the dialog closes; if isget was never set, the info text
		// stays unchanged.
		MyProgressDIalog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PCINOF info = PCINOF.GetInstance();
				if (info.isIsget()) {
					mInfo.setText(getString(R.string.pc_name) + info.getUsername() + "\n"
							+ getString(R.string.ing_os) + info.getOS() + "\n"
							+ getString(R.string.cpu) + info.getCPU() + "\n"
							+ getString(R.string.memory) + info.getMemory() + "\n"
							+ getString(R.string.runtime) + info.getTime());
				}
			}
		});
	}

	public void onPcPassword(View v) {
		String oldpw = mOldPw.getText().toString();
		String newpw = mNewPw.getText().toString();
		command(new SendOpeartionMsg(InitActivity.mPc_ip, InitActivity.mPc_port,
				UdpSocket.getState(), 0x1f, oldpw, newpw, MainHandler), new LookAndOthers(31, newpw, oldpw), 1181);
	}

	public void onBrowse(View v) {
		startActivity(new Intent(this, FilePreviewActivity.class));
	}

	public void onSettings(View v) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void onUpload(View v) {
		menuWindow = new SelectPicPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				if (v.getId() == R.id.btn_take_photo) {
					// The output path is chosen before the camera starts and kept in a field,
					// because onActivityResult reads the photo path from this field rather than
					// from the returned intent.
					photoPath = mCameraManager.getInstance().getfilepath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
					startActivityForResult(intent, TAKE_PHOTO);
				} else if (v.getId() == R.id.btn_pick_photo) {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
				}
			}
		});
		menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed request adds nothing to the queue.
		if (resultCode != RESULT_OK) {
			return;
		}
		// TAKE_PHOTO uses the path chosen before the camera started; PICK_PHOTO looks up the file
		// path from the DATA column of the returned URI.
		String path = photoPath;
		if (requestCode == PICK_PHOTO) {
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			path = cursor.getString(0);
			cursor.close();
		}
		TransportManagement.getInstance().getUpload().addFile(new File(path));
	}

	@Override
	public void update(final LinkedList<ListItem> mtran_infos) {
		// Posting to the UI thread lets this be called from a background thread such as the
		// MTaskManager loop.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setLists(mtran_infos);
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 两次按返回键退出程序
	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always shows the hint. For example, a press at
		// 0 s shows it, a press at 1.5 s exits, and a press at 2.5 s shows it again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getResources().getString(R.string.activity_main_exit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Transfers are torn down before the application's exit runs.
			TransportManagement.getInstance().onDestry();
			MyApplication.getInstance().exit();
		}
	}
}
