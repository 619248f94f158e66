/*
 * Requests a file from a peer with a single UDP packet and waits up to 15 seconds for a reply. The
 * reply is flagged through the shared isFileReqRecved and a notify on fileReqLock. If the wait
 * ends unflagged, message 112 carrying the file name goes to the handler and the current transport
 * task is set to -1. Any exception also posts 112 but leaves the task state unchanged.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;
import android.os.Message;

import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class SendFileReqThread extends Thread {

    public static Object fileReqLock = new Object();

    /**
     * Volatile, so a reply handler on another thread can set it to true and the wait below will
     * see it; it should be set before fileReqLock is notified.
     */
    public static volatile  boolean isFileReqRecved = false;
    private String mIP;
    private int mPort;
    private DatagramSocket mDatagramSocket;
    private Handler mHandler;
    private String mFileName;

    public SendFileReqThread(String mIP, int mPort,
                             DatagramSocket mDatagramSocket, String filename,Handler handler) {
        this.mIP = mIP;
        this.mPort = mPort;
        this.mDatagramSocket = mDatagramSocket;
        this.mFileName = filename;
        this.mHandler = handler;

        LG.i(getClass(),"filename==" + filename);
    }

    public DatagramPacket makePacket() {
        DatagramPacket d_pkt = null;
        byte[] msg_dir_name = new byte[260];
        msg_dir_name[0] = 9;
        msg_dir_name[1] = 0;
        msg_dir_name[2] = 0;
        msg_dir_name[3] = 0;
        try {
            // Encoded as UTF-8 from offset 4, so at most 256 bytes of name fit in the 260-byte
            // packet.
            byte[] temp = mFileName.getBytes("UTF-8");
            for (int i = 0; i < temp.length; i++) {
                Arrays.fill(msg_dir_name, i + 4,
                        i + 5, temp[i]);
            }

            d_pkt = new DatagramPacket(msg_dir_name, msg_dir_name.length,
                    InetAddress.getByName(mIP), mPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d_pkt;
    }

    public void run() {
        // Reset before the send, so a reply to this request cannot arrive before the flag is
        // cleared and then be lost.
        isFileReqRecved = false;
            try {
                DatagramPacket dp_file = makePacket();

                mDatagramSocket.send(dp_file);
                synchronized (fileReqLock) {
                    // Waking early through a notify does not by itself mean success; only the
                    // flag, checked below, decides the result.
                    fileReqLock.wait(15*1000);
                }
                if(!isFileReqRecved) {
                    LG.i(getClass(),"请求下载文件失败，放弃该下载任务");
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj=mFileName;
                    mHandler.sendMessage(msg);
                    // Only this timeout path marks the task failed. The catch path below reports
                    // 112 but does not touch current_task.
                    TransportManagement.current_task.setState(-1);

                }
            } catch (Exception e) {
                System.out.println("send file request Thread error");
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 112;
                msg.obj=mFileName;
                mHandler.sendMessage(msg);

            }

    }
}
