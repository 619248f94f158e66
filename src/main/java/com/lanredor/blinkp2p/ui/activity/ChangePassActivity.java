/*
 * Lets the user change the account password. Three fields are checked locally, then a
 * SendChangeThread sends the UID, the old password and the new password over the shared UDP socket
 * while a progress dialog is shown. Replies come back through a receiver thread that init starts,
 * either a UDP RecvThread or a TcpReceiver depending on MainActivity.connectionType, and both feed
 * mhandler. update() is the path after the change: it wipes the saved login data, stops the
 * receivers and starts InitActivity again. The heartbeat thread is kept running as in the other
 * screens.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.receiver.TcpHoleRecv;
import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.SendChangeThread;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.datamodel.SkinConfig;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.util.UIHelper;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.Handle.HeartHandler;
import com.lanredor.blinkp2p.ui.Handle.MainHandler;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;

import java.util.Arrays;

public class ChangePassActivity extends mBaseActivity
{

	private EditText mEditOriginal;
	private EditText mPassFirst;
	private EditText mPassSecond;
	private Button mBtnOk;
	/**
	 * Public and static, and replaced on every init call by a dialog whose context is the newest
	 * instance of this screen.
	 */
	public static ProgressDialog progress;
	
	/**
	 * Passed to the receiver thread started in init and to SendChangeThread, so that replies to
	 * the change request reach this activity.
	 */
	private MainHandler mhandler;
	

	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		initBackToolbar();
		setContentView(R.layout.activity_change_passwd);
		// Created before init() because init passes it to the receiver threads, and the click
		// listener later uses it for SendChangeThread.
		mhandler = new MainHandler(this,this);
		init();
		
		sendHeartThread();
		setTitle(R.string.change_passwd);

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

	private void init()
	{
		mEditOriginal = (EditText)findViewById(R.id.change_passwd_original);
		mPassFirst = (EditText)findViewById(R.id.change_passwd_new_first);
		mPassSecond = (EditText)findViewById(R.id.change_passwd_new_second);
		mEditOriginal.setFocusable(true);
		mEditOriginal.requestFocus();
		mBtnOk = (Button)findViewById(R.id.change_passwd_btn);
		progress = new ProgressDialog(ChangePassActivity.this);
		mBtnOk.setBackgroundDrawable(getResources().getDrawable(SkinConfig.getInstance().getButtonColor()));
		mBtnOk.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String original = mEditOriginal.getText().toString();
				String first = mPassFirst.getText().toString();
				String second = mPassSecond.getText().toString();
				// The checks run in order and only the first failure is shown. Any empty field
				// fails first, then any field longer than 15 characters, then a new password
				// shorter than 6, then a mismatch. The old password has no minimum length.
				if (original.length() == 0 || first.length() == 0 || second.length() == 0) {
					UIHelper.ToastMessageNetError(ChangePassActivity.this,
							R.string.error_input_null_userpw);
				} else if (original.length() > 15 || first.length() > 15 || second.length() > 15) {
					UIHelper.ToastMessageNetError(ChangePassActivity.this,
							R.string.error_input_long);
				} else if (first.length()<6||second.length()<6) {
					UIHelper.ToastMessageNetError(ChangePassActivity.this, R.string.error_input_shortsix);
				} else if (!first.equals(second)) {
					UIHelper.ToastMessageNetError(ChangePassActivity.this,
							R.string.error_pw_noeq);
					} else {
						MyProgressDIalog myProgressDIalog = new MyProgressDIalog(
								ChangePassActivity.this);
						myProgressDIalog.init();
						myProgressDIalog.showProgressDialog();
						myProgressDIalog.setmsg(R.string.change_passwd);
						MainHandler mainHandler = new MainHandler(
								ChangePassActivity.this, ChangePassActivity.this);
						// 如果UDP的接受线程没开启，开启之
						RecvThread recvThread = RecvThread.getInstance(UdpSocket.getState(), mainHandler, ChangePassActivity.this, null);
						if (!recvThread.isAlive()) {
							MyApplication.getInstance().addThread(recvThread);
							recvThread.start();
						}
						// second is sent as the new password. At this point it is equal to first.
						new SendChangeThread(UdpSocket.getState(),Protocol.UID, original, second, mhandler).start();
				}	
			}
		});
		// connectionType 0 selects the UDP receiver and any other value selects the TCP receiver.
		// Each one is started only if it is not already alive, which avoids a second start on a
		// running thread.
		if(MainActivity.connectionType==0){
			RecvThread recvThread = RecvThread.getInstance(UdpSocket.getState(), mhandler, this, null);
			if (!recvThread.isAlive()) {
				MyApplication.getInstance().addThread(recvThread);
				recvThread.start();
			}
		}else{
			TcpReceiver tcpre = TcpReceiver.getInstance(mhandler, this,null);
			if (!tcpre.isAlive()) {
				Log.d("run", "tcp is start");
				tcpre.start();
			}
		}
	
	}
	@Override
	protected void onDestroy() {
		// Only the UDP receiver is interrupted here. The TCP receiver started in init is left
		// running.
		RecvThread.getInstance(UdpSocket.getState(), null, this, null).interrupt();
		super.onDestroy();
	}
	private byte[] setbytes(String uid,String pass_original,String pass_new){
		byte[] bytes= new byte[85];
		bytes[0]=0x52;
		bytes[3]=0x0;
		bytes[2]=0x0;
		bytes[1]=0x0;
		byte []uid_bytes = uid.getBytes();
		for (int i = 0; i < uid_bytes.length; i++) {
			Arrays.fill(bytes, i+4, i+5, uid_bytes[i]);
		}
		byte []pass_original_bytes = pass_original.getBytes();
		for (int i = 0; i < pass_original_bytes.length; i++) {
			Arrays.fill(bytes, i+52, i+53, pass_original_bytes[i]);
		}
		byte []pass_new_bytes = pass_new.getBytes();
		for (int i = 0; i < pass_new_bytes.length; i++) {
			Arrays.fill(bytes, i+68, i+69, pass_new_bytes[i]);
		}
		return bytes;
	}
	
	@Override
	public void update() {
		super.update();
		// Saves empty login data for Protocol.UID with both flags false, so the stored credentials
		// no longer match the changed password.
		cleanLoginInfo();
		Intent intent = new Intent(ChangePassActivity.this, InitActivity.class);
		 MainHandler mainHandler = new MainHandler(ChangePassActivity.this);
		 RecvThread recvThread = RecvThread.getInstance(UdpSocket.getState(),
				 mainHandler, ChangePassActivity.this, null);
		 recvThread.interrupt();
		 //退出TCP连接
			if (MainActivity.connectionType == 1) {
				TcpHoleRecv.closeTcp();
			} 
		// InitActivity is started before MyApplication.exit() and before this activity finishes.
		startActivity(intent);
		MyApplication.getInstance().exit();
		finish();
	}
	private void cleanLoginInfo(){
		LoginSetData.saveUserInfo(Protocol.UID, "", false ,false);
	}
}
