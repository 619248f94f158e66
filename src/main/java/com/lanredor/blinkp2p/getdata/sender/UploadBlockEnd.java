/*
 * Tells the PC at InitActivity's address that a block upload has ended. It sends a 264-byte packet
 * with 0x51, the block id and the base file name. It retries up to four times until endAck is
 * true, waiting on blockEndLock between sends. Giving up only prints a console line.
 */
package com.lanredor.blinkp2p.getdata.sender;

import com.lanredor.blinkp2p.model.util.DataConverter;
import com.lanredor.blinkp2p.ui.activity.InitActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UploadBlockEnd  extends Thread{

	private String filename  ;	
	private int blockId;
	private DatagramSocket ds ;
	public UploadBlockEnd(String name,int id,DatagramSocket ds){
		filename = name ;
		blockId = id ;
		this.ds = ds ;
	}
	
	public DatagramPacket makePacket(){
		byte[] msg_file_name=new byte[4+4+256];
		msg_file_name[0] = 0x51 ;
		msg_file_name[1] = 0x0 ;
		msg_file_name[2] = 0x0 ;
		msg_file_name[3] = 0x0 ;
		
		byte[] b = DataConverter.intToByteArray(blockId);
		for(int i=0;i<b.length;i++){
			 Arrays.fill(msg_file_name, i+4, i+5, b[i]);
		}
		// Only the text after the last '/' is sent; for example, "a/b/c.txt" becomes "c.txt".
		String[] s_tmp = filename.split("/");
		byte[] temp = s_tmp[s_tmp.length-1].getBytes();
		
		for (int i = 0; i < temp.length; i++) {
			Arrays.fill(msg_file_name, i+8, i+9, temp[i]);
		}
		
		DatagramPacket packet = null ;
		try {
			 packet = new DatagramPacket(msg_file_name,msg_file_name.length,
	    				InetAddress.getByName(InitActivity.mPc_ip),InitActivity.mPc_port);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return packet ;
	}
	
	/**
	 * Read after each wait; being volatile, a write from another thread is visible here.
	 */
	public static volatile boolean endAck = false ;
	public static Object blockEndLock = new Object();
	@Override public void run() {
		endAck = false ;
		int cnt = 0 ;
		while(!endAck && cnt < 4){
			try {		
				ds.send(makePacket());
				System.out.println("\ufffd\ufffd\ufffd\ufffdUPLOAD_BLOCK_END");
				cnt++ ;
				// cnt has already been incremented, so the waits are 2, 3, 4 and 5 seconds, 14 in
				// total.
				waitForRecv(blockEndLock,(cnt+1)*1000);
				if(endAck)return ;
			} catch (IOException e) {
				e.printStackTrace();
				cnt++ ;
			}
		}
		
		if (!endAck && cnt >= 4) {
			System.out.println("endAck \ufffd\ufffd\ufffd\ufffd\ufffd\u0134\ufffd\u00fb\ufffd\ufffd\ufffd\u0575\ufffd");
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
