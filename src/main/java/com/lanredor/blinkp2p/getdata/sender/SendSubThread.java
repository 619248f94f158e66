/*
 * Sends a 56-byte packet carrying Protocol.UID up to SEND_LIMIT times, one second apart, stopping
 * once answerRecv is true. sendCount and answerRecv are static, so other code can end the loop,
 * and their values carry over between instances. If the limit is reached without an answer, the
 * count is reset and the handler gets 111.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.ui.activity.InitActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SendSubThread extends Thread {
	private String mIP ;
	private int mPort ;
	private DatagramSocket mDatagramSocket ;
	private Handler mHandler ;
	public static final int SEND_LIMIT = 3;
	public static AtomicInteger sendCount = new AtomicInteger();
	public static AtomicBoolean answerRecv = new AtomicBoolean();


	public SendSubThread(String ip, int port, DatagramSocket socket,Handler handler) {
		this.mIP = ip;
		this.mPort = port;
		this.mDatagramSocket = socket;
		this.mHandler = handler;
	}

	/**
	 * Layout: byte 0 is 0x6d, bytes 1–7 are zero, and the UID bytes start at offset 8.
	 */
	public DatagramPacket makePacket() {

		byte[] head = new byte[4];
		head[0] = 0x6d;
		head[1] = 0;
		head[2] = 0;
		head[3] = 0;
		byte[] msg = new byte[56];

		for(int i=0;i<head.length;i++){
			msg[i] = head[i];
		}

		byte[] b= Protocol.UID.getBytes();

		for(int i=0;i<b.length;i++){
			Arrays.fill(msg, i+8, i+9, b[i]);
		}

		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(msg, msg.length, InetAddress.getByName(mIP), mPort);
			System.out.printf("send hello to IP:Port = %s%d\n",InitActivity.mPc_ip,InitActivity.mPc_port);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packet;
	}

	@Override
	public void run() {
		while(sendCount.get() < SEND_LIMIT && ! answerRecv.get()){
			DatagramPacket dp = makePacket();
			try {
				// A send that throws is counted twice, once here and once in the catch, so
				// failures use up the limit faster.
				sendCount.getAndIncrement();
				mDatagramSocket.send(dp);
				sleep(1000);		

			} catch (Exception e) {
				sendCount.getAndIncrement();
			}
		}
		
		// After an answer arrives, the count is left as it was and no message is posted.
		if(sendCount.get() >= SEND_LIMIT && ! answerRecv.get()){
			sendCount.getAndSet(0);
			mHandler.sendEmptyMessage(111);
			System.out.println("send sub count >= SEND_LIMIT , isAnswerRecved is " + answerRecv.get());
		}
	}
}
