/*
 * Sends one 4-byte UDP packet (first byte 4, the rest zero) to a fixed address exactly three
 * times, one second apart, without waiting for or checking any reply.
 */
package com.lanredor.blinkp2p.getdata.sender;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;


public class SendAckThread extends Thread{
    private String mIP;
    private int mPort;
    private DatagramSocket mDatagramSocket;

    public SendAckThread(String ip, int port, DatagramSocket datagramSocket){
          this.mIP=ip;
          this.mPort=port;
          mDatagramSocket =datagramSocket;
    }

    public DatagramPacket makePacket(){
        byte[] msg =new byte[4];
        msg[0]=4;
        msg[1]=0;
        msg[2]=0;
        msg[3]=0;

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
        int sendCount = 0;
        DatagramPacket ack_pkt= makePacket();
        // The packet is built once and reused. Every exception still increments the counter, so
        // the loop always ends after three attempts, even when sends fail or the sleep is
        // interrupted.
        while(sendCount<3) {
            try {
                mDatagramSocket.send(ack_pkt);
                System.out.println("send ack to " +mIP+" port=="+mPort);
                SendAckThread.sleep(1000);
                sendCount++;
            } catch (IOException e) {
                e.printStackTrace();
                sendCount++;
            } catch (InterruptedException e) {
                sendCount++;
                e.printStackTrace();
            }
        }
    }
}
