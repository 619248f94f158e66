/*
 * Extends MainHandler to log in again when message -100 arrives. It builds a LoginHandler from
 * Protocol's id and password and the saved account's flags. Under TCP it hands that handler to the
 * receivers, then calls InitActivity.init, starts SendWantThread and sets up HoleRecvThread with
 * the new handler on the shared UDP socket. Other messages get only the parent's handling.
 */
package com.lanredor.blinkp2p.ui.Handle;

import android.content.Context;
import android.os.Message;

import com.lanredor.blinkp2p.getdata.receiver.HoleRecvThread;
import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.SendWantThread;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.values.LoginBeanGson;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;

/**
 * 心跳丢失（-100）后在当前界面重新登录
 */
public class HeartHandler extends MainHandler {
	private Context context;

	public HeartHandler(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// The parent handles every message first, -100 included.
		super.handleMessage(msg);
		if (msg.what == -100) {
			LoginBeanGson account = LoginSetData.getIntance().getLoginAttr();
			LoginHandler loginHandler = new LoginHandler(context, Protocol.UID,
					Protocol.passwd, account.isAutologin(), account.isRemeber(), true);
			// the running TCP receiver reads the sub-server's answer on the new connection, and the
			// UDP receiver leaves the relay's answers to the hole receiver
			if (MainActivity.connectionType == 1) {
				TcpReceiver.getInstance(loginHandler, context, null);
				RecvThread.getInstance(UdpSocket.getState(), this, context, null).interrupt();
			}
			InitActivity.init();
			new SendWantThread(Protocol.UID, Protocol.passwd,
					UdpSocket.getState(), loginHandler).start();
			HoleRecvThread.getInstance(context, UdpSocket.getState(),
					loginHandler, "relay.example", 6060);
		}
	}
}
