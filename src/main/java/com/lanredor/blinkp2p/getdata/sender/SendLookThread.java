/*
 * Asks a peer for a directory listing with one UDP packet and waits up to 8 seconds for a receiver
 * to set recvEnd and notify lookLock. If the listing does not arrive, it posts 115 to its handler.
 * It also sets CountTime.ask and wakes CountTime's waiters, and tells each open list screen whose
 * newlist is non-empty to refresh with message 14. The exception path does the same for
 * FilePreviewActivity only.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;
import android.util.Log;

import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.ui.activity.FilePreviewActivity;
import com.lanredor.blinkp2p.ui.activity.Filelook;
import com.lanredor.blinkp2p.ui.windows.CountTime;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class SendLookThread extends Thread {
    public static Object lookLock = new Object();

    /**
     * Static and shared: cleared at the start of each run, then set by whatever receives the end
     * of the listing.
     */
    public static boolean recvEnd = false;

    private Handler mHandler;

    private String mIP;
    private String mFilePath;
    private int mPort;
    private DatagramSocket mDatagramSocket;

    public SendLookThread(String mIP, int mPort, DatagramSocket mDatagramSocket, String filePath, Handler mHandler) {
        this.mIP = mIP;
        this.mPort = mPort;
        this.mDatagramSocket = mDatagramSocket;
        this.mFilePath = filePath;
        this.mHandler = mHandler;
    }

    public DatagramPacket makePacket() {
        byte[] msg_dir_name = new byte[260];
        msg_dir_name[0] = 5;
        msg_dir_name[1] = 0;
        msg_dir_name[2] = 0;
        msg_dir_name[3] = 0;
        DatagramPacket d_pkt;
        try {
            // The path is UTF-8 from offset 4; only 256 bytes fit.
            byte[] temp = mFilePath.getBytes("UTF-8");
            for (int i = 0; i < temp.length; i++) {
                Arrays.fill(msg_dir_name, i + 4,
                        i + 5, temp[i]);
            }
            d_pkt = new DatagramPacket(msg_dir_name, msg_dir_name.length,
                    InetAddress.getByName(mIP), mPort);
        } catch (Exception e) {
            e.printStackTrace();
            d_pkt = null;
        }
        return d_pkt;
    }

    @Override
    public void run() {
        try {
            recvEnd = false;
            System.out.println("Send look, look dir: " + mFilePath);
            mDatagramSocket.send(makePacket());
            Log.d("run", "send over +");
            // A notify without recvEnd set still counts as no data, because only the flag is
            // checked afterwards.
            synchronized (lookLock) {
                lookLock.wait(8000);
            }
            if (!recvEnd) {
                LG.i(getClass(), "没有收到数据");
                mHandler.sendEmptyMessage(115);
                if (FilePreviewActivity.listviewhandler != null) {
                    // ask is set before notifyAll so that threads woken from CountTimeLock see it
                    // as soon as they resume.
                    CountTime.ask = true;
                    synchronized (CountTime.CountTimeLock) {
                        CountTime.CountTimeLock.notifyAll();
                    }
                    // Message 14 is sent only when the screen already holds entries; an empty
                    // newlist gets no refresh.
                    if (FilePreviewActivity.listviewhandler.newlist.size() != 0) {
                        FilePreviewActivity.listviewhandler.sendEmptyMessage(14);
                    }
                }
                if (Filelook.filehandler != null) {
                    CountTime.ask = true;
                    synchronized (CountTime.CountTimeLock) {
                        CountTime.CountTimeLock.notifyAll();
                    }
                    if (Filelook.filehandler.newlist.size() != 0) {
                        Filelook.filehandler.sendEmptyMessage(14);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the timeout path, Filelook.filehandler is not notified here.
            if (!recvEnd) {
                LG.i(getClass(), "没有收到数据");
                mHandler.sendEmptyMessage(115);
                if (FilePreviewActivity.listviewhandler != null) {
                    CountTime.ask = true;
                    synchronized (CountTime.CountTimeLock) {
                        CountTime.CountTimeLock.notifyAll();
                    }
                    if (FilePreviewActivity.listviewhandler.newlist.size() != 0) {
                        FilePreviewActivity.listviewhandler.sendEmptyMessage(14);
                    }
                }
            } else {
                // 115 is posted even when the data arrived before the exception was thrown.
                mHandler.sendEmptyMessage(115);
            }

        }
    }
}
