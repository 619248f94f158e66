/*
 * Runs a blocking UDP receive loop on a shared socket. For each type-82 packet it wakes a thread
 * waiting on SendChangeThread.sendChangeLock and reports the status byte to the handler.
 */
package com.lanredor.blinkp2p.getdata.receiver;

import android.os.Handler;

import com.lanredor.blinkp2p.getdata.sender.SendChangeThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ChangePasswordReceiver extends Thread {

	private Handler mHandler;
	private DatagramPacket mUdp_recv_pack;
	private DatagramSocket mDatagramSock;

	public ChangePasswordReceiver(DatagramSocket smartDatagramSocket,
			Handler handler) {
		mDatagramSock = smartDatagramSocket;
		mHandler = handler;

	}

	public void run() {
		System.out.println("\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd");
		// The same 1300-byte buffer is used for every packet.
		byte byteMsg_recv[] = new byte[1300];
		mUdp_recv_pack = new DatagramPacket(byteMsg_recv, byteMsg_recv.length);

		mUdp_recv_pack.getLength();
		// The loop ends only when receive throws, for example after the socket is closed.
		while (true) {
			try {
				mDatagramSock.receive(mUdp_recv_pack);
			} catch (IOException e) {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\u07f3\ufffd");
				return;
			}
			System.out.println("udp msg: ");
			switch (mUdp_recv_pack.getData()[0]) {
			case 82:
				System.out.println("\ufffd\u0575\ufffd\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd");

				// notify wakes a single thread waiting on sendChangeLock.
				synchronized (SendChangeThread.sendChangeLock) {
					SendChangeThread.sendChangeLock.notify();
				}
				// Status byte 4: a 0 sends code 124 and a 1 sends code 123. Any other value sends
				// nothing.
				if (mUdp_recv_pack.getData()[4] == 0) {
					mHandler.sendEmptyMessage(124);
				}
				if (mUdp_recv_pack.getData()[4] == 1) {
					mHandler.sendEmptyMessage(123);
				}
				break;
			default:
				break;

			}
		}
	}

}
