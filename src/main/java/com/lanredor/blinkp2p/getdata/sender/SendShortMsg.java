/*
 * Sends one 4-byte datagram, 0x49 followed by three zeros, to the given address, with no retry and
 * no wait for a reply.
 */
package com.lanredor.blinkp2p.getdata.sender;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SendShortMsg extends Thread {

	private String mIP ;
	private int mPort ;
	private DatagramSocket mDatagramSocket ;

	public SendShortMsg(String ip, int port, DatagramSocket socket) {
		this.mIP = ip;
		this.mPort = port;
		this.mDatagramSocket = socket;
	}
	public DatagramPacket makePacket() {

		byte[] msg = new byte[] { 0x49, 0, 0, 0 };

		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(msg, msg.length,
					InetAddress.getByName(mIP), mPort);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return packet;
	}

	/**
	 * Any exception from building or sending is only printed, so a failed send reports nothing to
	 * callers.
	 */
	@Override public void run() {
		DatagramPacket pkt = makePacket();
		try {
			mDatagramSocket.send(pkt);
			System.out.println("\u0368\u05aa\ufffd\ufffd\ufffd\u0523\ufffd\ufffd\u02f4\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
