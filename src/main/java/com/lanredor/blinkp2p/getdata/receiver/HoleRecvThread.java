/*
 * Listens on a UDP socket for replies from a server and a PC, using one static instance at a time.
 * getInstance starts the thread on its first call and afterwards only rebinds the socket, handler
 * and address. Because run reads the socket through Instance, a rebinding takes effect at the next
 * receive. Each packet is dispatched on byte 0: a server answer yields the PC's public and local
 * endpoints and starts a SendHelloThread, an ack sets the connected flags, and type 110 and 112
 * replies record a sub-server endpoint or a login result. Results are written to InitActivity's
 * static endpoint and sent as handler codes, and finishing cases throw so that the catch clears
 * Instance and ends the thread.
 */
package com.lanredor.blinkp2p.getdata.receiver;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanredor.blinkp2p.getdata.sender.AskToRelayThread;
import com.lanredor.blinkp2p.getdata.sender.SendAckThread;
import com.lanredor.blinkp2p.getdata.sender.SendHelloThread;
import com.lanredor.blinkp2p.getdata.sender.SendSubThread;
import com.lanredor.blinkp2p.getdata.sender.SendWantThread;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.util.DataConverter;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.MyApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class HoleRecvThread extends Thread {

	/**
	 * Cleared whenever run leaves its loop, so the next getInstance builds and starts a new
	 * thread.
	 */
	private static HoleRecvThread Instance = null;

	/**
	 * The PC's local endpoint taken from the server answer. The ack branch compares the sender's
	 * port with mPort_local.
	 */
	public static String mIP_local;
	public static int mPort_local;
	/**
	 * Only the first packet of each kind acts: answers are parsed only while answerCount is 0, and
	 * serverToMobileCount and recvSubCount gate the type 110 and 112 branches in the same way.
	 */
	public static AtomicInteger answerCount = new AtomicInteger();
	public static AtomicInteger helloRecvCountLo = new AtomicInteger();
	public static AtomicInteger ackRecvCount = new AtomicInteger();
	public static AtomicInteger serverToMobileCount = new AtomicInteger();
	public static boolean isSendSuccess;
	public static boolean mHoleOK;
	public static AtomicInteger recvSubCount = new AtomicInteger();

	private boolean isrun = true;
	private int mPort;
	private String mIP;
	private Handler mHandler;
	private DatagramSocket mDatagramSocket;
	private SendHelloThread mSender;
	private SendHelloThread nSender;

	/**
	 * Leaves the socket and handler unset. run reads the socket through Instance, not through this
	 * object.
	 */
	public HoleRecvThread() {

	}

	public HoleRecvThread(Context context, DatagramSocket datagramSocket,
			Handler handler, String ip, int port) {
		mDatagramSocket = datagramSocket;
		mHandler = handler;
		mIP = ip;
		mPort = port;
		this.mHandler = handler;
	}

	/**
	 * The first call constructs and starts the thread. Later calls replace the socket, handler, IP
	 * and port on the running instance and ignore the context.
	 */
	public static HoleRecvThread getInstance(Context context,
			DatagramSocket datagramSocket, Handler handler, String ip, int port) {
		if (Instance == null) {
			Instance = new HoleRecvThread(context, datagramSocket, handler, ip,
					port);
			Instance.start();

		} else {
			Instance.mDatagramSocket = datagramSocket;
			Instance.mHandler = handler;
			Instance.mIP = ip;
			Instance.mPort = port;
			Instance.mHandler = handler;
		}
		return Instance;
	}

	/**
	 * Returns the static instance, which is null once the loop has ended.
	 */
	public HoleRecvThread getInstace() {
		return Instance;
	}

	@Override
	public void run() {
		while (isrun) {
			DatagramPacket msg;
			// A fresh zeroed 512-byte buffer is allocated for each packet.
			byte Msg[] = new byte[512];
			try {
				msg = new DatagramPacket(Msg, 512);
				Instance.mDatagramSocket.receive(msg);
				byte[] recv_content = msg.getData();
				if (msg.getData()[0] == 2 && answerCount.get() == 0) {
					answerCount.getAndIncrement();
					SendWantThread.isAnswerRecvd = true;
					System.out.printf("recved answer from %s:%d\n", msg
							.getAddress().toString(), msg.getPort());
					Log.d("run",
							"this info is ==="
									+ LG.GetByteValues(recv_content,
											recv_content.length));
					// Byte 4 is a status. A 0 delivers the PC endpoints, 1 to 4 map to codes 105,
					// 106, 107 and 125, and other values do nothing.
					switch (recv_content[4]) {
					case 0:


						LG.i(getClass(), "\u5f00\u59cb\u83b7\u5f97\u5185\u7f51IP\u548c\u5916\u73a9IP");
						byte bb[] = Arrays.copyOfRange(recv_content, 8, 12);
						bb[0] = recv_content[11];
						bb[1] = recv_content[10];
						bb[2] = recv_content[9];
						bb[3] = recv_content[8];

						Instance.mIP = InetAddress.getByAddress(bb).toString()
								.substring(1);

						// The public port is read from offset 16. The local address comes from
						// bytes 12..15, reversed the same way, and the local port from offset 18.
						Instance.mPort = DataConverter
								.byteArrayToShort(recv_content, 16);
						InitActivity.mPc_ip = Instance.mIP;

						InitActivity.mPc_port = Instance.mPort;
						LG.i(getClass(), "PC's global ip:port known from server is"
								+ mIP + " is " + mPort);
						byte cc[] = Arrays.copyOfRange(recv_content, 12, 16);

						cc[0] = recv_content[15];
						cc[1] = recv_content[14];
						cc[2] = recv_content[13];
						cc[3] = recv_content[12];

						mIP_local = InetAddress.getByAddress(cc).toString()
								.substring(1);
						mPort_local = DataConverter.byteArrayToShort(
								recv_content, 18);
						LG.i(getClass(), "PC's local ip:port known from server is "
								+ mIP_local + " is " + mPort_local);
						// Starts a hello sender toward the PC's local endpoint on this same
						// socket, so its replies arrive in this loop.
						nSender = new SendHelloThread(mIP_local, mPort_local,
								this.mDatagramSocket, mHandler, true);
						nSender.start();

						break;
					case 1:
						Instance.mHandler
								.sendEmptyMessage(105);
						break;

					case 2:
						LG.i(getClass(), "PC \u4e0d\u5728\u7ebf");
						Instance.mHandler
								.sendEmptyMessage(106);
						break;

					case 3:
						Instance.mHandler
								.sendEmptyMessage(107);
						break;
					case 4:
						Instance.mHandler
								.sendEmptyMessage(125);
						break;
					default:
						break;
					}
				} else {
					// This branch runs only while Protocol.testTCP is false. Otherwise type-4
					// packets are ignored.
					if (msg.getData()[0] == 4
							&& !Protocol.testTCP) {
						System.out.printf("recved ack from %s:%d\n", msg
								.getAddress().toString(), msg.getPort());
						ackRecvCount.getAndIncrement();

						String ip_tmp = msg.getAddress().toString().substring(1);
						int port_tmp = msg.getPort();
						// When the sender's port equals the local port, the local endpoint
						// replaces the public one in InitActivity. Otherwise the endpoint stored
						// from the answer is kept and acknowledged.
						if (port_tmp == mPort_local) {
							System.out.printf("recved hello from %s:%d, ",
									ip_tmp, port_tmp);
							InitActivity.mPc_ip = mIP_local;
							InitActivity.mPc_port = mPort_local;
							SendAckThread ackThread = new SendAckThread(
									InitActivity.mPc_ip,
									InitActivity.mPc_port, mDatagramSocket);
							ackThread.start();
							SendHelloThread.mIsHelloRecv = true;
							isSendSuccess = true;

							mHoleOK = true;
							MainActivity.connectionType = 0;
							Instance.mHandler
									.sendEmptyMessage(103);
						} else {
							SendHelloThread.mIsHelloRecv = true;
							SendAckThread ackThread = new SendAckThread(
									InitActivity.mPc_ip,
									InitActivity.mPc_port, mDatagramSocket);
							ackThread.start();
							SendHelloThread.mIsHelloRecv = true;
							isSendSuccess = true;
							mHoleOK = true;
							MainActivity.connectionType = 0;
							Instance.mHandler
									.sendEmptyMessage(103);
						}
						// Thrown on purpose: the catch clears Instance and breaks, which ends the
						// thread once the ack has been handled.
						throw new Exception();
					} else if (msg.getData()[0] == 110) {

						// Bytes 10..41 (32 bytes) are stored as the uuid on every type-110 packet,
						// including repeats.
						byte[] recv_data = Arrays.copyOfRange(recv_content, 10,
								42);
						LG.i(getClass(), "uuid ==" + LG.InputByte(recv_data, 32));
						MyApplication.getInstance().uuid = recv_data;

						serverToMobileCount.getAndIncrement();
						AskToRelayThread.answerRecv.getAndSet(true);

						// Only the first reply records the sub-server endpoint (bytes 4..7
						// reversed, port at offset 8), starts a TcpHoleRecv and ends the thread.
						// Later replies are only logged and the loop continues.
						if (serverToMobileCount.get() == 1) {

							byte bb[] = Arrays.copyOfRange(recv_content, 4, 8);
							bb[0] = recv_content[7];
							bb[1] = recv_content[6];
							bb[2] = recv_content[5];
							bb[3] = recv_content[4];

							Instance.mIP = InetAddress.getByAddress(bb)
									.toString();
							Instance.mIP = Instance.mIP.substring(1);

							Instance.mPort = DataConverter.byteArrayToShort(
									recv_content, 8);
							InitActivity.mPc_ip = Instance.mIP;

							InitActivity.mPc_port = Instance.mPort;
							System.out
									.printf("sub server's ip:port known from server is %s:%d\n",
											mIP, mPort);
							TcpHoleRecv tcpRecv = new TcpHoleRecv(mHandler);
							tcpRecv.start();
							Instance = null;
							throw new Exception();
						} else {
							System.out
									.println("Recvd sub server ip:port from main server");
						}

					} else if (msg.getData()[0] == 112) {
						System.out
								.println("recved login_success from sub server ");
						recvSubCount.getAndIncrement();
						SendSubThread.answerRecv.getAndSet(true);
						// Only the first success sets isSendSuccess and sends code 14, but every
						// type-112 packet ends the thread.
						if (recvSubCount.get() == 1) {
							isSendSuccess = true;
							mHandler.sendEmptyMessage(14);

						}
						Instance = null;
						throw new Exception();

					}

				}

			} catch (Exception e) {
				// Catches both the deliberate throws and receive or parse failures. In every case
				// the singleton is cleared and the thread stops.
				Instance = null;
				break;
			}

		}
	}

}
