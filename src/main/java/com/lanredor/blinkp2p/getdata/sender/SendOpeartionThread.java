/*
 * Sends an 8-byte command, with the operation code in byte 0 and the int 5 in bytes 4–7, then
 * waits up to five seconds on restartLock. isRestartRecved is a shared reply flag that
 * SendOpeartionMsg also reads. It is cleared before sending and read after the wait. If an
 * exception occurs or no reply flag is set, loss() posts a timeout message for the operation code
 * to a static activity handler.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.util.Log;

import com.lanredor.blinkp2p.model.util.DataConverter;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.SettingsActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SendOpeartionThread extends Thread {
	private String mIP;
	private int mPort;
	private DatagramSocket mDatagramSocket;
	private int opeartion;

	/**
	 * opeartion stays 0, and loss() posts nothing for code 0.
	 */
	public SendOpeartionThread(String ip, int port, DatagramSocket socket) {
		this.mIP = ip;
		this.mPort = port;
		this.mDatagramSocket = socket;
	}
	
	public SendOpeartionThread(String ip, int port, DatagramSocket socket,int opeartion) {
		this.mIP = ip;
		this.mPort = port;
		this.mDatagramSocket = socket;
		this.opeartion = opeartion;
	}

	public static Object restartLock = new Object();

	/**
	 * Being volatile, a write from another thread is seen here once the wait returns.
	 */
	public static volatile boolean isRestartRecved = false;
	public DatagramPacket makePacket() {

		byte[] restart = new byte[8];
		restart[0] = (byte)opeartion;
		restart[1] = 0;
		restart[2] = 0;
		restart[3] = 0;
		
		int time = 5;
		byte[] b = DataConverter.intToByteArray(time);
		for(int i=0;i<b.length;i++){
			 Arrays.fill(restart, i+4, i+5, b[i]);
		}

		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(restart, restart.length,
					InetAddress.getByName(mIP), mPort);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return packet;
	}

	@Override
	public void run() {
		isRestartRecved = false;
		boolean recved;
		try {
			mDatagramSocket.send(makePacket());
			synchronized (restartLock) {
				restartLock.wait(5000);
			}
			Log.d("run", "is------" + isRestartRecved);
			recved = isRestartRecved;
		} catch (Exception e) {
			e.printStackTrace();
			loss();
			return;
		}
		if (!recved) {
			loss();
		}
	}

	/**
	 * Codes map as follows: 0x0D to 116, 0x1b to 1180, 0x1f to 31, 0x1a to 127 and 0x19 to 117,
	 * all on MainActivity.MainHandler; 0x1d goes to -32 on SettingsActivity.mHandler; unlisted
	 * codes post nothing.
	 */
	private void loss() {
		if(opeartion==0x0D){
			MainActivity.MainHandler.sendEmptyMessage(116);
		}else if(opeartion==0x1b){
			MainActivity.MainHandler.sendEmptyMessage(1180);
		}else if(opeartion==0x1f){
			MainActivity.MainHandler.sendEmptyMessage(31);
		}else if(opeartion==0x1a){
			MainActivity.MainHandler.sendEmptyMessage(127);
		}else if(opeartion==0x1d){
			SettingsActivity.mHandler.sendEmptyMessage(-32);
		}else if(opeartion==0x19){
			MainActivity.MainHandler.sendEmptyMessage(117);
		}
	}
}
