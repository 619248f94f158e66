/*
 * Sends one 4-byte hello packet (first byte 3) and gives the peer two seconds to answer. Another
 * thread sets the volatile mIsHelloRecv to show the answer came. If none came, it falls back in a
 * chain: a local-address attempt starts a new thread aimed at InitActivity's PC address, and a
 * failed PC-address attempt points InitActivity at a fixed relay host on port 6060 and posts
 * message 102.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.model.util.Util;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.ui.activity.InitActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

public class SendHelloThread extends Thread {
    public static final int HELLO_LIMIT = 3;
    public static AtomicInteger sendCountLo = new AtomicInteger();
    /**
     * Static and never cleared here, so a true value left from an earlier hello skips both
     * fallbacks.
     */
    public static volatile boolean mIsHelloRecv = false;
    private String mIP;
    private int mPort;
    private DatagramSocket mDatagramSocket;
    private Handler mHandler;
    private boolean mIsToLocalAddr;

    public SendHelloThread(String mIP, int mPort, DatagramSocket mDatagramSocket, Handler mHandler,
                           boolean mIsToLocalAddr) {
        this.mIP = mIP;
        this.mPort = mPort;
        this.mDatagramSocket = mDatagramSocket;
        this.mHandler = mHandler;
        this.mIsToLocalAddr = mIsToLocalAddr;
    }

    public DatagramPacket makePacket() {
        DatagramPacket d_pkt = null;
        byte[] msg = new byte[4];
        msg[0] = 3;
        msg[1] = 0;
        msg[2] = 0;
        msg[3] = 0;
        try {
            d_pkt = new DatagramPacket(msg, msg.length, InetAddress.getByName(mIP),
                    mPort);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return d_pkt;
    }

    public void run() {
        try {

                System.out.println("send hello to " + mIP + " " + mPort
                        + " at time: " + Util.getDateStr(System.currentTimeMillis()));
                // When Protocol.testTCP is set, no packet is sent, yet the count still rises and
                // the two-second wait still runs, so the fallback chain goes on as if no answer
                // came.
                if (!Protocol.testTCP) {
                    mDatagramSocket.send(makePacket());
                }

                sendCountLo.getAndIncrement();
                // If send throws, this sleep is skipped, and the fallback decision below runs at
                // once.
                sleep(2000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // local address got no answer: retry once with the PC address
        if (!mIsHelloRecv && mIsToLocalAddr) {
            new SendHelloThread(InitActivity.mPc_ip, InitActivity.mPc_port,
                    mDatagramSocket, mHandler, false).start();
        }
        else if (!mIsHelloRecv && !mIsToLocalAddr) {
            // The shared InitActivity address is overwritten before 102 is posted, so the handler
            // sees the relay host as the new target.
            InitActivity.mPc_ip = "relay-server.example";
            InitActivity.mPc_port = 6060;

            mHandler.sendEmptyMessage(102);
        }
    }
}
