/*
 * Builds a 68-byte request carrying a hardware ID and password and sends it to a fixed server host
 * and port. It retries up to five times, one second apart, until isAnswerRecvd is true. sendCount
 * and isAnswerRecvd are static and shared across instances. A length error posts 200 and makes
 * makePacket return null. Five attempts with no answer post 101 and reset the count.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;
import android.util.Log;

import com.lanredor.blinkp2p.model.LG.LG;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class SendWantThread extends Thread {
	
	private Handler mHandler ;
	private String mHardwareID;
	private String mPasswd;
	private DatagramSocket mDatagramSocket;
	public static AtomicInteger sendCount = new AtomicInteger();
	public static volatile boolean isAnswerRecvd = false;

	public SendWantThread(String hardwareID,String passwd,DatagramSocket datagramSocket,Handler handler){
		this.mHardwareID = hardwareID;
		this.mPasswd = passwd;
		this.mDatagramSocket = datagramSocket;
		this.mHandler = handler;
	}

	/**
	 * Layout: byte 0 and bytes 1–3 are zero, the hardware ID starts at offset 4, the password at
	 * offset 52, and the rest stays zero.
	 */
	public DatagramPacket makePacket() {

		byte[] head = new byte[4];
		head[0] = 0x00;
		head[3] = 0;
		head[2] = 0;
		head[1] = 0;
		byte[] msg = new byte[68];
		for(int i=0;i<head.length;i++){
			msg[i] = head[i];
		}
		
		byte[] b = mHardwareID.getBytes();
		for(int i=0;i<b.length;i++){
			Arrays.fill(msg, i+4, i+5, b[i]);
		}
		// sum counts the header plus the ID; an ID of 64 bytes or more gives 68 and is rejected.
		int sum = 4+b.length;
		if(sum >= 68){
			Log.d("run", "error-----------" + sum);
			error_len();
			return null ;
		}
		
		// password is written from offset 52
		b = mPasswd.getBytes();
		for(int i=0;i<b.length;i++){
			Arrays.fill(msg, i+52, i+53, b[i]);
		}
	
		 // The limit applies to the combined length; for example, 4 + 30 + 40 = 74 is rejected
		 // even though each field is shorter than 64.
		 sum += b.length;
		if(sum >= 68){
			Log.d("run", "error-----------" + sum);
			error_len();
			return null ;
		}
	
		DatagramPacket packet = null;
		try {
			LG.i(getClass(),"send msg length="+msg.length);
			
			packet = new DatagramPacket(msg, msg.length, InetAddress.getByName("relay-server.example"), 6060);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return packet;
	}

	private void error_len(){
		mHandler.sendEmptyMessage(200);

	}

	@Override public void run() {
		while(sendCount.get() < 5 && ! isAnswerRecvd){
			try {
				// A null packet makes send throw, so the catch counts that attempt a second time,
				// and error 200 is posted again on each pass.
				DatagramPacket dp = makePacket();
				sendCount.getAndIncrement();
				mDatagramSocket.send(dp);
				System.out.println("send want");
				sleep(1000);

			} catch (Exception e) {
				System.out.println(e);
				sendCount.getAndIncrement();
			}
		}

		if(sendCount.get() >= 5 && ! isAnswerRecvd){
			sendCount.getAndSet(0);
			mHandler.sendEmptyMessage(101);
			LG.i(getClass(),"send want count >= 10 , isAnswerRecved is " + isAnswerRecvd);
		}
	}
}
