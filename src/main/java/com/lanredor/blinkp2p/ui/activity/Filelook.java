/*
 * Reuses the folder browser to pick an upload folder on the PC. It keeps its own static
 * ListHandler, sends replies to SettingsActivity's handler, ignores file clicks and shows the
 * choose button. onChoose sends the current path as the chosen folder, using op 0x1e over UDP or
 * type 30 over TCP, and under TCP it starts a CountTime that posts -33 to the handler.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionMsg;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.ui.windows.CountTime;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;

/**
 * 选择PC上的上传目录
 */
public class Filelook extends FilePreviewActivity {
	public static String uploadpath = "";
	public static ListHandler filehandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choose_folder);
		findViewById(R.id.file_choose).setVisibility(View.VISIBLE);
	}

	@Override
	protected void register(ListHandler handler) {
		// The parent onCreate calls these overrides, so this screen's handler stays apart from
		// FilePreviewActivity.listviewhandler.
		filehandler = handler;
	}

	@Override
	protected ListHandler listHandler() {
		return filehandler;
	}

	@Override
	protected Handler handler() {
		return SettingsActivity.mHandler;
	}

	/**
	 * 只选择文件夹，文件不下载
	 */
	@Override
	protected void openFile(String name) {
	}

	public void onChoose(View v) {
		MyProgressDIalog.getInstance(this).init();
		MyProgressDIalog.showProgressDialog();
		if (MainActivity.connectionType == 0) {
			new SendOpeartionMsg(InitActivity.mPc_ip, InitActivity.mPc_port,
					UdpSocket.getState(), 0x1e, mCurrentPath, handler()).start();
		} else {
			new CountTime(-33, handler()).start();
			new LookAndOthers(30, mCurrentPath).start();
		}
	}
}
