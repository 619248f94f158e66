/*
 * Sends one command datagram whose first byte is the operation code, then waits up to seven
 * seconds on OpeartionLock. Success is read from SendOpeartionThread.isRestartRecved, which run
 * clears before sending. If the flag is still false after the wait, the handler gets a timeout
 * message chosen by the operation code. One constructor carries a string payload and the other an
 * old and a new password.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.util.DataConverter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SendOpeartionMsg extends Thread{

	private String mIP ;
	private int mPort ;
	private DatagramSocket mDatagramSocket ;
	private Handler mhandler;
	private String msg;
	private int opeartion;
	private String oldpw,newpw;

	public SendOpeartionMsg(String ip, int port,DatagramSocket mDatagramSocket,
			int opeartion,String msg,Handler mhanHandler){
		this.mIP = ip;
		this.mPort = port;
		this.mDatagramSocket = mDatagramSocket;
		this.opeartion = opeartion;
		this.msg = msg;
		this.mhandler = mhanHandler;
	}
	
	public SendOpeartionMsg(String ip, int port,DatagramSocket mDatagramSocket,
			int opeartion,String oldpw,String newpw,Handler mhanHandler){
		this.mIP = ip;
		this.mPort = port;
		this.mDatagramSocket = mDatagramSocket;
		this.opeartion = opeartion;
		this.oldpw = oldpw;
		this.newpw = newpw;
		this.mhandler = mhanHandler;
	}

	public static Object OpeartionLock = new Object();
	
	/**
	 * Bytes 1–3 are always zero. For 0x0d, msg is parsed as an int into bytes 4–7 of a 260-byte
	 * buffer. For 0x1f with newpw set, a 104-byte buffer holds the new password at offset 4 and
	 * the old one at offset 54. Any other case is the header followed by msg's bytes.
	 */
	public DatagramPacket makePacket() {

		byte[] restart = new byte[260];
		restart[0] = (byte) opeartion;
		restart[1] = 0;
		restart[2] = 0;
		restart[3] = 0;
		
		if (opeartion==0x0d) {
			// msg must be a decimal integer here; for example, "30" becomes the int 30.
			int time = Integer.valueOf(msg);
			byte[] b = DataConverter.intToByteArray(time);
			for (int i = 0; i < b.length; i++) {
				Arrays.fill(restart, i + 4, i + 5, b[i]);
			}
		} else if(!(newpw==null)&&(opeartion==0x1f)){
			restart = new byte[104];
			restart[0] = (byte) opeartion;
			restart[1] = 0;
			restart[2] = 0;
			restart[3] = 0;
			byte[] bnewpw = newpw.getBytes();
			for (int i = 0; i < bnewpw.length; i++) {
				Arrays.fill(restart, i + 4, i + 5, bnewpw[i]);
			}
			byte[] boldpw = oldpw.getBytes();
			for(int i=0;i<boldpw.length;i++){
				Arrays.fill(restart, i + 54, i + 55, boldpw[i]);
			}
		}else{
			restart = new byte[4+msg.getBytes().length];
			restart[0] = (byte) opeartion;
			restart[1] = 0;
			restart[2] = 0;
			restart[3] = 0;
			byte[] msgbyte = msg.getBytes();
			for (int i = 0; i < msgbyte.length; i++) {
				Arrays.fill(restart, i + 4, i + 5, msgbyte[i]);
			}
		}

		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(restart, restart.length,
					InetAddress.getByName(mIP), mPort);
			LG.i(getClass(), "msg opeartion=="+opeartion+" length=="+restart.length);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return packet;
	}
	
	@Override public void run() {
		SendOpeartionThread.isRestartRecved = false;
		try {
			mDatagramSocket.send(makePacket());
			// A notify ends the wait early, but only the flag decides success.
			synchronized (OpeartionLock) {
				OpeartionLock.wait(7000);
			}
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Timeouts map 0x1f to 1181, 0x1e to -33 and 0x0d to 116; any other code posts nothing.
		if(!SendOpeartionThread.isRestartRecved){
			if(opeartion==0x1f){
				mhandler.sendEmptyMessage(1181);
			}
			if(opeartion==0x1e){
				mhandler.sendEmptyMessage(-33);
			}
			if(opeartion==0x0d){
				mhandler.sendEmptyMessage(116);
			}
		}
	}
}
