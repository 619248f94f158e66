/*
 * Asks a peer, over UDP, to relay, resending until an answer is flagged or the send limit is
 * reached, and then reports failure to a Handler. Each request is a 260-byte packet whose first
 * byte is 108 and whose other bytes are zero. The packet is sent up to three times, one second
 * apart. The loop reads the static counter and answer flag, so other threads can stop it by
 * setting answerRecv. When the attempts run out with no answer, the counter is reset and message
 * 110 goes to the handler.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.model.LG.LG;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AskToRelayThread extends Thread {
    public static final int SEND_LIMIT = 3;
    /**
     * Static, so every instance shares one attempt budget; a second thread started while one is
     * running draws from the same three sends.
     */
    public static AtomicInteger sendCount = new AtomicInteger();
    public static AtomicBoolean answerRecv = new AtomicBoolean(false);
    private String mIP;
    private int mPort;
    private DatagramSocket mDatagramSocket;
    private Handler mHandler;

    public AskToRelayThread(String mIP, int mPort, DatagramSocket mDatagramSocket, Handler mHandler) {
        this.mIP = mIP;
        this.mPort = mPort;
        this.mDatagramSocket = mDatagramSocket;
        this.mHandler = mHandler;
    }

    public DatagramPacket makePacket(){
        DatagramPacket d_pkt=null;
        byte[] msg = new byte[260];
        msg[0]= 108;
        msg[1]=0;
        msg[2]=0;
        msg[3]=0;
        LG.i(getClass(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd=="
                + LG.GetByteValues(msg, msg.length));

        try {
            d_pkt = new DatagramPacket(msg,msg.length,InetAddress.getByName(mIP),mPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d_pkt;
    }
    public void run(){
        while(sendCount.get()<SEND_LIMIT&&!answerRecv.get()) {
            DatagramPacket dp = makePacket();
            try {
                // The count rises before send, so a send that throws still uses up an attempt; the
                // catch adds one more, so a failure costs two.
                sendCount.getAndIncrement();
                mDatagramSocket.send(dp);
                AskToRelayThread.sleep(1000);
                System.out.println("send ask_sub_server_relay");
            } catch (Exception e) {
                System.out.println(e);
                sendCount.getAndIncrement();
            }
        }
        // Worked case with no answer: sends at about 0 s, 1 s and 2 s bring the count to 3, and
        // message 110 is posted after about 3 s. When an answer stopped the loop, the count is
        // left as it is and nothing is posted.
        if(sendCount.get()>=SEND_LIMIT&&!answerRecv.get()){
            sendCount.getAndSet(0);
            mHandler.sendEmptyMessage(110);
            System.out.println("send to main count >= SEND_LIMIT , isAnswerRecved is "+answerRecv.get());
        }

    }
}
