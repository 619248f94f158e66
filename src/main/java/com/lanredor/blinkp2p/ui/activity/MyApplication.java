/*
 * Application-wide registry of open activities and of threads listed for removal, reached through
 * the static getInstance. exit finishes every registered activity, interrupts the TcpReceiver
 * instance and, when MainActivity.connectionType is 1, closes the TcpHoleRecv streams and socket.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.receiver.TcpHoleRecv;
import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class MyApplication extends Application {
	// 执行单例模式
	public static MyApplication instance = null;
	/**
	 * Activities in the order they were added; peekActivity returns the first one, or null when
	 * the list is empty.
	 */
	private LinkedList<Activity> activityList = new LinkedList<Activity>();
	private LinkedList<Thread> toDestroyList = new LinkedList<Thread>();
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public Context peekActivity() {
		return activityList.peek();
	}

	@Override
	public void onCreate() {

		try {

			super.onCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public byte[] uuid = new byte[256];

	/**
	 * Message 0 runs exitapp on this handler's thread.
	 */
	private Handler exithandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 结束程序
			case 0:
				exitapp();
				break;

			default:
				break;
			}
		};
	};

	private void exitapp() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		//关闭tcp
		TcpReceiver.getInstance(null, null, null).interrupt();
		try {
			if(MainActivity.connectionType == 1) {
				TcpHoleRecv.in.close();
				TcpHoleRecv.out.close();
				TcpHoleRecv.socket.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}

	public void exit() {
		exitapp();
	}
	
	public void addThread(Thread t) {
		toDestroyList.add(t);
	}
	
	/**
	 * Removes only RecvThread entries, and does so through the iterator so the loop avoids
	 * ConcurrentModificationException; the threads themselves are left running as they are.
	 */
	public void destroy_threads() {
		Iterator<Thread> it = toDestroyList.iterator();
		while (it.hasNext()) {
			Thread t = it.next();
			if(t instanceof RecvThread) {
				it.remove();
				System.out.println("removed?" + true);
			}
		}
	}
}
