/*
 * Routes start-up codes from the connection threads. Code -1 starts the TCP receiver, and 102
 * starts `AskToRelayThread` toward the relay host, which reports back to this handler. Codes 14
 * and 103 open `MainActivity`. Any other code opens `InitActivity` and finishes the current
 * screen.
 */
package com.lanredor.blinkp2p.ui.Handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.AskToRelayThread;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;

public class SplashActivityHandle extends Handler {
	private Context context;

	public SplashActivityHandle(Context context) {
		this.context = context;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
			case -1:
				TcpReceiver tcpre = TcpReceiver
						.getInstance(this, context,null);// 启动接收tcp返回数据的线程
				// `start()` is called only while the receiver thread is not alive, because calling
				// `start()` on a running `Thread` throws.
				if (!tcpre.isAlive()) {
					LG.i(getClass(), "tcp is start");
					tcpre.start();
				}
				break;
			case 14:
				Intent intent = new Intent(context, MainActivity.class);// 模块切换的地方
				context.startActivity(intent);
				break;
			case 102:
				// 和CS通信
				new AskToRelayThread("p2p-relay.example", 6060, UdpSocket
						.getState(), this).start();
				break;
			case 103:// between P2P
				Intent intent_activity = new Intent(context, MainActivity.class);// 模块切换的地方
				// With `FLAG_ACTIVITY_CLEAR_TOP`, an existing `MainActivity` in the task has the
				// activities above it cleared instead of a copy being stacked on top.
				intent_activity.setFlags(intent_activity.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent_activity);
				break;
			default:
				LG.i(getClass(), "连接丢失");
				Intent intent_init = new Intent(
						context,
						InitActivity.class);// 模块切换的地方
				context.startActivity(intent_init);
				((Activity) context).finish();
				break;
		}
	}
}
