/*
 * Sends a single 260-byte UDP packet to the given address. The first byte is 12 and the file
 * name's bytes start at offset 4. There is no retry and no reply is awaited.
 */
package com.lanredor.blinkp2p.getdata.sender;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SendDownloadEndAckThread extends Thread{
    private String mIP;
    private int mPort;
    private DatagramSocket mDatagramSocket;
    private String fileName;
    public SendDownloadEndAckThread(String ip, int port, DatagramSocket datagramSocket,  String fileName){
        this.mIP=ip;
        this.mPort=port;
        mDatagramSocket =datagramSocket;
        this.fileName = fileName;
    }

    public DatagramPacket makePacket(){
        DatagramPacket d_pkt = null;
        byte[] msg_file_name = new byte[260];
        msg_file_name[0]=12;
        msg_file_name[1]=0;
        msg_file_name[2]=0;
        msg_file_name[3]=0;
        // Uses the platform default charset. Only 256 bytes fit after the 4-byte header, and
        // trailing bytes stay zero, so the receiver can find where the name ends.
        byte[] temp = fileName.getBytes();
        for (int i = 0; i < temp.length; i++) {
            Arrays.fill(msg_file_name, i + 4,
                    i + 5, temp[i]);
        }
        try {
            d_pkt = new DatagramPacket(msg_file_name,msg_file_name.length,InetAddress.getByName(mIP),mPort);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }

        return d_pkt;
    }

    @Override
    public void run() {
            // A send failure is only printed, so the caller is not told when the packet fails to
            // go out.
            try {
                mDatagramSocket.send(makePacket());
                System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd\ufffdend ack");
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
}
