/*
 * Runs the main UDP receive loop and dispatches each packet on its first byte. Most replies set a
 * shared flag, notify a lock that a sender thread waits on, and pass the same number on to
 * mHandler. Listing entries go to uiHandler as names, transfer packets go to DownloadUtils, and
 * info strings are decoded as UTF-8. getInstance keeps one shared object and rebinds its socket
 * and handlers. The caller starts it, and when the loop ends mRecvThread is cleared so that the
 * next call makes a new thread.
 */
package com.lanredor.blinkp2p.getdata.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.lanredor.blinkp2p.getdata.sender.SendChangeThread;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.getdata.sender.SendLookThread;
import com.lanredor.blinkp2p.getdata.sender.SendMsgThread;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionMsg;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionThread;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.util.DownloadUtils;
import com.lanredor.blinkp2p.model.util.Util;
import com.lanredor.blinkp2p.model.values.PCINOF;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class RecvThread extends Thread {

    /**
     * The download state is static so that other classes share it. initDownload puts it back to
     * its starting values.
     */
    public static int mBigBlockIdWant;
    public static int mDownloadTotalBlock = 0;
    public static File mFile;
    private String fileNameCmp;
    public static boolean downloadFailed = false;
    /**
     * volatile, so a write from one thread is seen by readers on other threads without a lock.
     */
    public static volatile int lastSmallIndex = 1024;
    public static int lastBlockIndex = 99;
    public static int mSmallBlockWant = -1;
    private int mBlockIdRecv;
    private String mDownloadFileInput;
    private boolean isstart = false;
    private DatagramSocket mDatagramSock;
    private static RecvThread mRecvThread = null;
    private DatagramPacket mUdp_recv_pack;
    private Handler mHandler;
    private Context context;


    /**
     * Resets state before a transfer: no blocks known, no failure, block 0 wanted, small block -1,
     * and lastSmallIndex and lastBlockIndex set back to 1024 and 99.
     */
    public static void initDownload() {

        mDownloadTotalBlock = 0;
        downloadFailed = false;
        mBigBlockIdWant = 0;
        mSmallBlockWant = -1;
        lastSmallIndex = 1024;
        lastBlockIndex = 99;
    }

    /**
     * Receives listing results. It is replaced on every getInstance call, including with whatever
     * null the caller passes.
     */
    private Handler uiHandler;

    public RecvThread(DatagramSocket socket, Handler handler,
                      Context context) {
        this.mDatagramSock = socket;
        this.mHandler = handler;

        this.context = context;
    }

    /**
     * Synchronized on the class, so concurrent callers get one shared object. It does not start
     * the thread. A new socket takes effect at the next receive because run reads the field on
     * each pass.
     */
    public synchronized static RecvThread getInstance(DatagramSocket socket,
                                                      Handler handler, Context context, Handler uiHandler) {
        if (mRecvThread == null) {
            mRecvThread = new RecvThread(socket, handler, context);

        } else {
            mRecvThread.mHandler = handler;
            mRecvThread.context = context;
            mRecvThread.mDatagramSock = socket;
        }
        mRecvThread.uiHandler = uiHandler;

        return mRecvThread;
    }

    /**
     * Replaces the context that case 88 passes to PCINOF.
     */
    public void setcontext(Context context,
                           ListView list) {
        this.context = context;
    }

    public void run() {
        // Stops the loop from running twice on one object. isstart is never reset, so a second run
        // on the same object returns at once.
        if (!isstart) {
            isstart = true;
            byte byteMsg_recv[] = new byte[1300];
            String res = "";
            mUdp_recv_pack = new DatagramPacket(byteMsg_recv,
                    byteMsg_recv.length);

            mUdp_recv_pack.getLength();

            // An interrupt is seen only between packets, because receive blocks until data arrives
            // or it throws.
            while (!this.isInterrupted()) {

                try {
                    mDatagramSock.receive(mUdp_recv_pack);
                    // Any packet, not only type 7, zeroes the shared heartbeat counter.
                    SendHeartThread.timeCount.set(0);

                    res = "";
                    for (int i = 0; i < 15; i++) {
                        res += mUdp_recv_pack.getData()[i];

                    }
                } catch (IOException e) {
                    break;
                }

                LG.i(getClass(), "revice msg=" + LG.GetByteValues(byteMsg_recv, byteMsg_recv.length));

                // Byte 0 is the packet type. Java bytes are signed, so -32 is the value 0xE0.
                switch (mUdp_recv_pack.getData()[0]) {

                    // Types -32, 75, 85, 86, 87 and 88 set isRestartRecved and release a waiter on
                    // SendOpeartionThread.restartLock. Types 40, 74 and 89 use
                    // SendOpeartionMsg.OpeartionLock instead. notify wakes one waiter, and
                    // notifyAll (for 40, 88 and 89) wakes all of them.
                    case -32:
                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionThread.restartLock) {
                            SendOpeartionThread.restartLock.notify();

                        }
                        mHandler.sendEmptyMessage(-32);

                        break;
                    case 5:
                        // Only the received length is copied, so copyOfRange zero-pads the
                        // 256-byte name field (bytes 8..263) when the packet is shorter.
                        byte[] recv_data = Arrays.copyOfRange(
                                mUdp_recv_pack.getData(), 0,
                                mUdp_recv_pack.getLength());
                        byte[] recv_name = Arrays.copyOfRange(recv_data, 8, 264);
                        String item_name = new String("");
                        // The name length is Util.lastNullIndex plus one. A result of 0 or less
                        // leaves item_name empty.
                        int index = Util.lastNullIndex(recv_name) + 1;
                        if (index > 0) {
                            try {
                                item_name = new String(Arrays.copyOfRange(
                                        recv_name, 0, index), "UTF-8");
                                LG.i(getClass(), "item_name==" + item_name);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        Message msg = new Message();
                        // Byte 4 selects the uiHandler message: 1 and 2 pass through with the
                        // name, 5 becomes what 0 and also sends 113 to mHandler, and 3 ends the
                        // listing.
                        switch (mUdp_recv_pack.getData()[4]) {
                            case 1:
                                msg.what = 1;
                                msg.obj = item_name;

                                try {
                                    uiHandler.sendMessage(msg);
                                } catch (Exception ex) {
                                    // A failed send skips to the next packet instead of ending the
                                    // loop.
                                    continue;
                                }

                                break;
                            case 2:
                                msg.what = 2;
                                msg.obj = item_name;
                                try {
                                    uiHandler.sendMessage(msg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    continue;
                                }

                                break;
                            case 5:
                                msg.what = 0;
                                msg.obj = item_name;
                                uiHandler.sendMessage(msg);
                                mHandler.sendEmptyMessage(
                                        113);
                                break;
                            case 3:
                                LG.i(getClass(), "recevice end");
                                try {
                                    uiHandler.sendEmptyMessage(14);
                                } catch (Exception ex) {
                                }

                                mHandler.sendEmptyMessage(
                                        113);
                                // recvEnd is set before lookLock is notified, so SendLookThread
                                // sees it when it wakes.
                                SendLookThread.recvEnd = true;
                                synchronized (SendLookThread.lookLock) {
                                    SendLookThread.lookLock.notify();
                                }
                                break;
                            default:
                                break;
                        }

                        break;
                    case 7:
                        // Heartbeat reply. The counter has already been zeroed when the packet was
                        // received.
                        SendHeartThread.timeCount.getAndSet(0);
                        break;
                    case 8:
                        mHandler.sendEmptyMessage(8);
                        break;
                    case 9:

                        // Types 9, 71 and 80 pass the whole packet and mHandler to
                        // DownloadUtils.StartDownload, DownloadRuning and uploadRuning.
                        DownloadUtils.StartDownload(mUdp_recv_pack, mHandler);

                        break;
                    case 71:

                        DownloadUtils.DownloadRuning(mUdp_recv_pack, mHandler);

                        break;

                    case 40:
                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionMsg.OpeartionLock) {
                            SendOpeartionMsg.OpeartionLock.notifyAll();
                        }
                        mHandler.sendEmptyMessage(40);
                        break;


                    case 10:

                        // The flag is set before the notify, so the waiting SendMsgThread finds
                        // sendmsgboolean true when it wakes.
                        SendMsgThread.sendmsgboolean = true;
                        synchronized (SendMsgThread.sendmsgthreadlock) {
                            SendMsgThread.sendmsgthreadlock.notify();
                        }
                        mHandler.sendEmptyMessage(10);

                        break;

                    case 74:
                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionMsg.OpeartionLock) {
                            SendOpeartionMsg.OpeartionLock.notify();
                        }

                        mHandler.sendEmptyMessage(74);
                        break;

                    case 75:
                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionThread.restartLock) {
                            SendOpeartionThread.restartLock.notify();
                        }
                        mHandler.sendEmptyMessage(
                                75);
                        break;

                    case 85:

                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionThread.restartLock) {
                            SendOpeartionThread.restartLock.notify();
                        }
                        try {
                            mHandler.sendEmptyMessage(
                                    85);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            continue;
                        }
                        break;
                    case 86:
                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionThread.restartLock) {
                            SendOpeartionThread.restartLock.notify();
                        }
                        mHandler.sendEmptyMessage(
                                86);
                        break;
                    case 80:
                        LG.i(getClass(), "UPLOAD_ack");
                        DownloadUtils.uploadRuning(mUdp_recv_pack, mHandler);
                        break;
                    case 82:

                        // Unlike ChangePasswordReceiver, any status other than 0 yields 123 here,
                        // and notifyAll wakes every waiter on sendChangeLock.
                        SendChangeThread.ask = true;
                        synchronized (SendChangeThread.sendChangeLock) {
                            SendChangeThread.sendChangeLock.notifyAll();
                        }

                        if (mUdp_recv_pack.getData()[4] == 0)
                            mHandler.sendEmptyMessage(124);
                        else
                            mHandler.sendEmptyMessage(123);
                        break;

                    case 87:
                        // The directory field is bytes 4..514 (511 bytes). Util.StringEnd gives
                        // its length before UTF-8 decoding, and message 87 carries the resulting
                        // string.
                        byte[] recv_data_dir = Arrays.copyOfRange(
                                mUdp_recv_pack.getData(), 4, 515);
                        int filelen = Util.StringEnd(recv_data_dir);
                        try {
                            String dirName = new String(Arrays.copyOfRange(
                                    recv_data_dir, 0, filelen), "UTF-8");
                            Log.d("run", "pc filedir==" + dirName);
                            SendOpeartionThread.isRestartRecved = true;
                            synchronized (SendOpeartionThread.restartLock) {
                                SendOpeartionThread.restartLock.notify();
                            }
                            Message dirMsg = new Message();
                            dirMsg.what = 87;
                            dirMsg.obj = dirName;
                            try {
                                mHandler.sendMessage(dirMsg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 88:
                        // Same layout as type 87. The decoded text is stored through PCINOF with
                        // the current context before the waiters are released and code 88 is sent.
                        byte[] recv_data_inof = Arrays.copyOfRange(
                                mUdp_recv_pack.getData(), 4,
                                515);
                        int len = Util.StringEnd(recv_data_inof);
                        String pcInfo = null;
                        try {
                            pcInfo = new String(Arrays.copyOfRange(
                                    recv_data_inof, 0, len), "UTF-8");
                            Log.d("run", "pc info==" + pcInfo);
                            PCINOF.GetInstance().setinof(pcInfo, context);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionThread.restartLock) {
                            SendOpeartionThread.restartLock.notifyAll();
                        }
                        mHandler.sendEmptyMessage(
                                88);
                        break;
                    case 89:
                        SendOpeartionThread.isRestartRecved = true;
                        synchronized (SendOpeartionMsg.OpeartionLock) {
                            SendOpeartionMsg.OpeartionLock.notifyAll();
                        }
                        mHandler.sendEmptyMessage(89);
                        break;
                    default:
                        break;

                }

            }
            // Reached after an interrupt or a failed receive, so the next getInstance makes a new
            // thread.
            mRecvThread = null;

        }
    }

    /**
     * Returns the current socket. Closing it makes the blocked receive throw an IOException, which
     * ends the loop.
     */
    public DatagramSocket getRelatedSocket() {
        return this.mDatagramSock;
    }

}
