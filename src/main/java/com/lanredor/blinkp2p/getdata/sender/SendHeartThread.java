/*
 * Keeps a single heartbeat thread that pings the peer about every ten seconds. Over UDP it sends a
 * 4-byte packet with first byte 7; over the other connection type it starts a LookAndOthers thread
 * with code 7. The loop ends when the shared counter reaches HeartLossMax or isclose is set. On a
 * loss (not a close), message -100 goes to the handler and the receivers for the current
 * connection type are shut down. Both exits clear the singleton so the next GetInstance builds a
 * new thread.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.receiver.TcpHoleRecv;
import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.ui.activity.MainActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;


public class SendHeartThread extends Thread {


    /**
     * Public and static: it counts waits since start, and other threads can reset it or wake the
     * loop through HeartLock. With no reset and no notify, six 10-second waits take about 60
     * seconds.
     */
    public static AtomicInteger timeCount = new AtomicInteger(0);
    private static SendHeartThread mSendHeartThread = null;
    public static Object HeartLock = new Object();

    public static int HeartLossMax = 6;


    public static boolean isclose = false;

    /**
     * Synchronized so concurrent callers get the same instance. A later call with a live instance
     * only swaps the handler; the address, port and socket given are ignored.
     */
    public static synchronized SendHeartThread GetInstance(String mIP, int mPort, DatagramSocket mDatagramSocket, Handler mhandler) {
        if (mSendHeartThread == null) {
            mSendHeartThread = new SendHeartThread(mIP, mPort, mDatagramSocket, mhandler);
        } else {
            mSendHeartThread.mhandler = mhandler;
        }
        return mSendHeartThread;
    }


    private String mIP;
    private int mPort;
    private DatagramSocket mDatagramSocket;
    private Handler mhandler;

    private SendHeartThread(String mIP, int mPort, DatagramSocket mDatagramSocket, Handler mHandler) {
        this.mIP = mIP;
        this.mPort = mPort;
        this.mDatagramSocket = mDatagramSocket;
        this.mhandler = mHandler;
    }

    public DatagramPacket makePacket() {
        DatagramPacket d_pkt = null;

        byte[] msg = new byte[4];

        msg[0] = 7;
        msg[1] = 0;
        msg[2] = 0;
        msg[3] = 0;
        try {
            d_pkt = new DatagramPacket(msg, msg.length, InetAddress
                    .getByName(mIP), mPort);
        } catch (UnknownHostException e) {

            e.printStackTrace();
        }
        return d_pkt;
    }

    @Override
    public void run() {
        timeCount.set(0);
        isclose = false;
        // isclose is cleared on entry, so setting it before start has no effect; it must be set
        // while the thread runs.
        while (timeCount.get() < HeartLossMax && !isclose) {
            try {

                if(MainActivity.connectionType==0) {
                    LG.i(getClass(), "heart" + (new Date()));
                    mDatagramSocket.send(makePacket());
                } else {
                   LG.i(getClass(),"heart  "+(new Date()));
                    new LookAndOthers(7,"").start();
                }
                // A notify on HeartLock cuts the 10-second wait short, but timeCount is still
                // incremented afterwards.
                synchronized (HeartLock) {
                    HeartLock.wait(10000);
                }
                timeCount.getAndIncrement();
            } catch (IOException e) {
                System.err.println("IOException");
                break;
            } catch (InterruptedException e) {
                System.err.println("sleep interrupted");
                e.printStackTrace();
                break;
            }
        }
        // A deliberate close resets the counter and releases the singleton without telling the
        // handler.
        if (isclose) {
            timeCount.getAndSet(0);
            mSendHeartThread = null;
        } else {
            // An IOException or interrupt breaks out of the loop early and also reaches this
            // branch, so it is reported like a heartbeat loss.
            mSendHeartThread.mhandler.sendEmptyMessage
                    (-100);
            if(MainActivity.connectionType==0) {
                RecvThread.getInstance(null, null, null, null).interrupt();
              }
            else{
                TcpReceiver.interrupted();
                TcpHoleRecv.closeTcp();
            }
            timeCount.getAndSet(0);
            mSendHeartThread = null;
        }

    }
}
