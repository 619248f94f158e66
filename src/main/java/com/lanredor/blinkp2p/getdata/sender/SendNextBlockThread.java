/*
 * Requests a file's blocks one at a time over UDP and waits for each block to be marked as
 * received before moving on. For each block index it clears a slot in the static uparray ring,
 * sends a request packet, and waits on smallLock with growing timeouts. The loop moves on only
 * once that slot becomes nonzero, and a notify on smallLock ends a wait early. If a block is still
 * unmarked after four tries, or the socket throws, the handler gets message 112 and the run ends.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.util.DataConverter;
import com.lanredor.blinkp2p.model.values.TransSportValues;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

public class SendNextBlockThread extends Thread {

	private String mIP ;
	private int mPort ;
	private DatagramSocket mDatagramSocket ;
	private String mFileName ;
	private int mTotalBlock = 0 ;
	private Handler mhandler;

	public SendNextBlockThread(String ip, int port, DatagramSocket d_socket,
			String filename,int totalBlock,Handler handler){
		this.mIP = ip;
		this.mPort = port;
		this.mDatagramSocket = d_socket;
		this.mFileName = filename;
		this.mTotalBlock = totalBlock;
		this.mhandler = handler;
		// uparray is static, so each new instance replaces the array every reader of
		// SendNextBlockThread.uparray sees. Its 100 slots are reused as a ring indexed by block
		// number modulo 100.
		uparray = new int[100];
	}

	public static Object mDownloadLock = new Object();
	public static Object smallLock = new Object();

	public static int[] uparray = null;
	
	public static AtomicInteger timeCount = new AtomicInteger(0); 
	
	public static boolean IsSend=false;
	
	/**
	 * Layout: byte 0 is 0x47 and bytes 1–3 are zero, bytes 4–7 hold the block id, then 256 bytes
	 * of zero-padded file name, 264 bytes in all. The name is taken from
	 * TransportManagement.current_task, not mFileName. Returns null if the host cannot be
	 * resolved.
	 */
	public DatagramPacket makePacket(int id) {

		byte[] head = new byte[4];
		head[0] = 0x47;
		head[3] = 0;
		head[2] = 0;
		head[1] = 0;

		LG.i(getClass(),"filename==="+TransportManagement.current_task.getFileName());
		byte[] blockid = DataConverter.intToByteArray(id);

		byte[] filename = new byte[256];
		byte[] temp = TransportManagement.current_task.getFileName().getBytes();
		int i = 0 ;
		for (; i < temp.length; i++) {
			filename[i] = temp[i];
		}
		for (; i < filename.length; i++) {
			filename[i] = 0;
		}

		byte[] msg = new byte[4 + 4 + filename.length];

		for (i = 0; i < 4; i++) {
			msg[i] = head[i];
		}
		for (i = 4; i < 8; i++) {
			msg[i] = blockid[i - 4];
		}
		for (i = 8; i < msg.length; i++) {
			msg[i] = filename[i - 8];
		}

		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(msg, msg.length, InetAddress.getByName(mIP), mPort);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return packet;
	}

	public void waitForRecv() throws InterruptedException{
		synchronized (mDownloadLock) {
			mDownloadLock.wait(2000);
		}
	}

	@Override public void run() {
		IsSend=false;
		int i = 0 ;
		try {
			TransSportValues.initdata();
			for(i=0;i<mTotalBlock;i++){
				// each block gets up to 4 send attempts
				int send_small_cnt = 0 ;
				// The slot is cleared first because it still holds the mark from block i-100; for
				// example, block 105 reuses slot 5 from block 5.
				uparray[i%100] = 0 ;
				while(uparray[i%100]==0 && send_small_cnt<4){
					LG.i(getClass(),"udp \ufffd\ufffd\ufffd\ufffdi==="+i);
					mDatagramSocket.send(makePacket(i));
					// Timeouts grow as 1, 2, 3 and 4 seconds, so a block gets up to 10 seconds of
					// waiting in total.
					waitForRecv(smallLock,(send_small_cnt+1)*1000);
					send_small_cnt++;
				}
				if(uparray[i%100]==0 && send_small_cnt >= 4){
					mhandler.sendEmptyMessage(112);
					return ;
				}else{
					// Progress is published only for blocks 0, 5, 10 and so on.
					if(i%5==0){
						TransSportValues.update(i);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			mhandler.sendEmptyMessage(112);
		}
	}

	private void waitForRecv(Object lock,int milliSeconds){
		synchronized (lock) {
			try {
				lock.wait(milliSeconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


}
