/*
 * Sends a caller-built byte array as-is in one UDP packet and waits up to 4 seconds for another
 * thread to set sendmsgboolean and notify sendmsgthreadlock. With no confirmation, or on an I/O
 * error or interrupt, it posts -10 to the handler.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.model.LG.LG;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class SendMsgThread extends Thread{
    private String mIP;
    private int mPort;
    private DatagramSocket mDatagramSocket;
    private byte[] msg;
    public final static int maxtimes = 3;
    private Handler mainhandler;
    public static Object sendmsgthreadlock = new Object();
    /**
     * Shared by every instance and reset at the start of each run, so overlapping sends cannot
     * tell whose reply set it.
     */
    public static boolean sendmsgboolean = false;
    public static AtomicInteger sendmsgtimeout = new AtomicInteger();

    public SendMsgThread(String ip,int mport,DatagramSocket mSocket,byte[] msg,Handler mainhandler){
        this.mIP = ip;
        this.mPort = mport;
        this.mDatagramSocket=mSocket;
        // The array is held by reference and read at send time, so changes the caller makes before
        // then change what is sent.
        this.msg = msg;
        this.mainhandler = mainhandler;
    }

    @Override
    public void run() {
        sendmsgboolean = false;
        sendmsgtimeout.set(0);

            try {
                LG.i(getClass(),LG.GetByteValues(msg,msg.length));
                DatagramPacket d_pkt = new DatagramPacket(msg, msg.length, InetAddress.getByName(mIP), mPort);
                mDatagramSocket.send(d_pkt);
                synchronized (sendmsgthreadlock) {
                    sendmsgthreadlock.wait(4000);
                }
                // Only the flag decides the result; waking through a notify without the flag set
                // still posts -10.
                if(!sendmsgboolean)
                {
                        mainhandler.sendEmptyMessage(-10);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mainhandler.sendEmptyMessage(-10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                mainhandler.sendEmptyMessage(-10);
            }

    }
}
