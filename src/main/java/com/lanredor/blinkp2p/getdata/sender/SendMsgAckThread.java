/*
 * Acknowledges a numbered message with one 8-byte UDP packet sent once. Its first byte is 18, and
 * the 4 bytes DataConverter produced from the message id sit at offsets 4 to 7.
 */
package com.lanredor.blinkp2p.getdata.sender;

import com.lanredor.blinkp2p.model.util.DataConverter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SendMsgAckThread extends Thread{
    private String mIP;
    private int mPort;
    private byte[] msgId;
    private DatagramSocket mDatagramSocket;

    public SendMsgAckThread(String mIP,int mPort,int msgId,DatagramSocket mDatagramSocket){
        this.mIP = mIP;
        this.mPort = mPort;
        // Converted once here so the packet and the log line use the same bytes. The byte order is
        // whatever DataConverter.intToByteArray produces.
        this.msgId= DataConverter.intToByteArray(msgId);
        this.mDatagramSocket = mDatagramSocket;
    }

    public DatagramPacket makePacket(){
        byte[] msg = new byte[8];
        msg[0]=18;
        msg[1]=0;
        msg[2]=0;
        msg[3]=0;
        // Copies exactly four bytes, so msgId must hold at least four.
        for (int i = 0; i < 4; i++) {
            msg[i+4] = msgId[i];
        }

        DatagramPacket d_pkt = null;
        try {
            d_pkt = new DatagramPacket(msg,msg.length,InetAddress.getByName(mIP),mPort);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return d_pkt;
    }

    @Override
    public void run() {
        DatagramPacket ack_pkt= makePacket();
        try {
            mDatagramSocket.send(ack_pkt);
            System.out.println("send ack to " +DataConverter.byteArrayToInt(msgId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
