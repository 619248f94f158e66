/*
 * Reads the messages on the shared TcpHoleRecv connection in a loop, one at a time. Each message
 * starts with a 4-byte header whose first byte is the command; the code reads that command's
 * fixed-size body and passes the result to mHandler or uihandler as numbered messages. Most reply
 * commands also set CountTime.ask and wake the threads waiting on CountTimeLock. Command 9 starts
 * a download, filling TransportManagement.current_task and opening the output file through
 * handleDownload. The 71 blocks that follow are checked, kept in order and written through
 * FileWriteStream. Any received header resets the heartbeat counter, and a socket error pushes
 * that counter to its limit at once. Only one instance is kept through getInstance.
 */
package com.lanredor.blinkp2p.getdata.receiver;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.getdata.sender.SendLookThread;
import com.lanredor.blinkp2p.getdata.sharedPreferences.LoginSharePrefences;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.util.CheckSum;
import com.lanredor.blinkp2p.model.util.DataConverter;
import com.lanredor.blinkp2p.model.util.Util;
import com.lanredor.blinkp2p.model.values.PCINOF;
import com.lanredor.blinkp2p.model.values.TransSportValues;
import com.lanredor.blinkp2p.setdata.adapter.FileListAdapter;
import com.lanredor.blinkp2p.setdata.file.FileWriteStream;
import com.lanredor.blinkp2p.ui.activity.MyApplication;
import com.lanredor.blinkp2p.ui.windows.CountTime;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.InputMismatchException;
import java.util.List;

public class TcpReceiver extends Thread {

    public static List<FileListAdapter.Pair<String, Integer>> listItemsRevd = new ArrayList<FileListAdapter.Pair<String, Integer>>();

    /**
     * Gets the numbered status messages; uihandler gets the file-list entries from handleLookMsg.
     */
    private Handler mHandler;

    private Context context;

    private Handler uihandler;

    /**
     * Cleared when run exits, so the next getInstance call builds a new thread instead of
     * returning a finished one.
     */
    private static TcpReceiver Instance = null;

    public TcpReceiver(Handler mHandler, Context context) {
        this.mHandler = mHandler;
        this.context = context;
    }

    /**
     * Reuses the existing instance and replaces its handlers and context. uihandler is replaced on
     * every call, and addThread is called every time, even when the instance is reused.
     */
    public static synchronized TcpReceiver getInstance(Handler mHandler, Context context, Handler uihandler) {
        if (Instance == null) {
            Instance = new TcpReceiver(mHandler, context);
        } else {
            Instance.mHandler = mHandler;
            Instance.context = context;
        }
        Instance.uihandler = uihandler;
        MyApplication.getInstance().addThread(Instance);
        return Instance;
    }

    /**
     * Only drops the singleton reference; the running thread is not stopped.
     */
    public void onDestory() {
        Instance = null;
    }

    /**
     * Builds 8 bytes: the version byte, three zero bytes, then the bytes of intToByteArray(5) from
     * index 4. Each fill range i+4 to i+5 sets exactly one element.
     */
    private byte[] SendRestart(int mp2p_msg_hdr_head_version) {
        byte[] restart = new byte[8];
        restart[0] = (byte) mp2p_msg_hdr_head_version;
        restart[1] = 0;
        restart[2] = 0;
        restart[3] = 0;
        byte[] b = DataConverter.intToByteArray(5);
        for (int i = 0; i < b.length; i++) {
            Arrays.fill(restart, i + 4, i + 5, b[i]);
        }
        return restart;
    }


    public void run() {
        try {
            String res = null;
            int cmd = 0, type = 0;
            byte[] temp;
            String s;
            // The outer loop resumes reading after the stream ends or after an inner break,
            // sleeping 100 ms between passes.
            while (!Thread.interrupted()) {
                int len = 0;
                byte[] buff = new byte[4];
                try {
                    // Each pass reads the next header; -1 at end of stream leaves the inner loop.
                    while (TcpHoleRecv.in.read(buff) != -1) {
                        // Any incoming header counts as proof the link is alive.
                        SendHeartThread.timeCount.set(0);
                        LG.i(getClass(), "len==" + len + "sum==" + TcpHoleRecv.in.available());
                        // A command with no branch below has its body left unread, so the next 4
                        // bytes are treated as a new header.
                        cmd = buff[0];
                        Log.d("run", "tcp recevice s==" + LG.GetByteValues(buff, buff.length) + "cmd==" + cmd);
                        // Body: a 4-byte type field, where only the first byte is used, then a
                        // 256-byte text field cut at Util.StringEnd. handleLookMsg acts on the
                        // type.
                        if ((cmd == 5)) {//获取pc的文件列表
                            temp = new byte[4];
                            TcpHoleRecv.in.readFully(temp);// type
                            type = temp[0];

                            byte[] data = new byte[256];
                            TcpHoleRecv.in.readFully(data);
                            int slen = Util.StringEnd(data);
                            res = new String(Arrays.copyOfRange(data, 0, slen), "UTF-8");//必须加 编码 否则得到的res为乱码
                            handleLookMsg(cmd, type, res);
                        } else if (cmd == 88) {//type==88
                            {
                                // Sets ask before waking the CountTimeLock waiters, so a thread
                                // waiting for this reply finds it answered; commands 74, 75, 85,
                                // 89, 40, 87 and 86 repeat this.
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            // 512-byte text field. It is stored in PCINOF and flagged as received
                            // before 88 is posted, so the handler already sees the data.
                            byte[] data = new byte[512];
                            TcpHoleRecv.in.readFully(data);
                            int slen = Util.StringEnd(data);
                            s = new String(Arrays.copyOfRange(data, 0, slen), "UTF-8");//必须加 编码 否则得到的res为乱码
                            LG.i(getClass(), "getpcinfo==" + s);
                            PCINOF.GetInstance().setinof(s, context);
                            PCINOF.GetInstance().setIsget(true);
                            mHandler.sendEmptyMessage(88);
                        } else if (cmd == 74) {//type=74
                            {
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            mHandler.sendEmptyMessage(74);
                        } else if (cmd == 75) {//type=75
                            {
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            mHandler.sendEmptyMessage(75);

                        } else if (cmd == 85) {//type=85
                            {
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            mHandler.sendEmptyMessage(85);
                        } else if (cmd == 9) {//下载开始：块数、文件长度、文件名
                            // Body: a 4-byte block count, an 8-byte file length and a 256-byte
                            // name.
                            byte[] totalblock = new byte[4];
                            TcpHoleRecv.in.readFully(totalblock);
                            temp = new byte[4];

                            // The wire bytes b0 b1 b2 b3 are passed to byteArrayToInt as b3 b2 b1
                            // b0.
                            temp[0] = totalblock[3];
                            temp[1] = totalblock[2];
                            temp[2] = totalblock[1];
                            temp[3] = totalblock[0];

                            int itotalblock = DataConverter.byteArrayToInt(temp);
                            LG.i(getClass(), "total===" + itotalblock);

                            byte[] file_len = new byte[8];
                            TcpHoleRecv.in.readFully(file_len);
                            // The length is converted as received, without the reversal used for
                            // the block count.
                            long ilen = DataConverter.byteArray2Long(file_len);

                            byte[] data = new byte[256];
                            TcpHoleRecv.in.readFully(data);
                            // This name is cut at Util.lastNullIndex(data) + 1, not at StringEnd
                            // like the other text fields.
                            int index = Util.lastNullIndex(data);
                            res = new String(Arrays.copyOfRange(data, 0, index + 1), "UTF-8");//必须加 编码 否则得到的res为乱码
                            LG.i(getClass(), "total=" + itotalblock + "filename=" + res + "ilen=" + ilen);

                            // The task is filled and reset before observers are notified.
                            // handleDownload opens the file before this thread reads the first 71
                            // block, since the blocks arrive on this same loop.
                            TransportManagement.getInstance().current_task.setFileLength(ilen);
                            TransportManagement.getInstance().current_task.setTotalblock(itotalblock);
                            TransportManagement.getInstance().current_task.setZero();
                            TransportManagement.getInstance().current_task.setFileName(res);
                            TransportManagement.getInstance().notifuObservers();
                            mHandler.sendEmptyMessage(71);
                            handleDownload(cmd, itotalblock, res);
                        } else if (cmd == 71) {//下载数据块
                            LG.i(getClass(), "down_small");
                            byte[] blockid = new byte[4];
                            TcpHoleRecv.in.readFully(blockid);
                            temp = new byte[4];

                            temp[0] = blockid[3];
                            temp[1] = blockid[2];
                            temp[2] = blockid[1];
                            temp[3] = blockid[0];

                            int id = DataConverter.byteArrayToInt(temp);
                            // Only the next block in order is accepted: after 3 blocks have been
                            // counted, only id 4 is accepted.
                            if (id == TransportManagement.current_task.getAlreadblock().get() + 1) {
                                byte[] blocklen = new byte[4];
                                TcpHoleRecv.in.readFully(blocklen);

                                temp[0] = blocklen[3];
                                temp[1] = blocklen[2];
                                temp[2] = blocklen[1];
                                temp[3] = blocklen[0];

                                int ilen = DataConverter.byteArrayToInt(temp);

                                byte[] filename = new byte[256];
                                TcpHoleRecv.in.readFully(filename);

                                byte[] data = new byte[1024];
                                TcpHoleRecv.in.readFully(data);
                                LG.i(getClass(), "tcp recevice len=" + ilen);
                                // Only the first ilen bytes of the 1024-byte data field are
                                // payload; the rest is padding.
                                byte[] wdata = new byte[ilen];
                                for (int i = 0; i < ilen; i++) {
                                    wdata[i] = data[i];
                                }

                                byte[] check = new byte[4];
                                TcpHoleRecv.in.readFully(check);
                                // header(12) + filename(256) + data(1024) used for the checksum
                                byte[] b = new byte[1292];
                                // The checksum covers the header and fields exactly as received,
                                // so blockid and blocklen are used in wire order here, not the
                                // reversed temp.
                                for (int i = 0; i < 4; i++) {
                                    b[i] = buff[i];
                                }
                                for (int i = 4; i < 8; i++) {
                                    b[i] = blockid[i - 4];
                                }
                                for (int i = 8; i < 12; i++) {
                                    b[i] = blocklen[i - 8];
                                }
                                for (int i = 12; i < 268; i++) {
                                    b[i] = filename[i - 12];
                                }
                                for (int i = 268; i < b.length; i++) {
                                    b[i] = data[i - 268];
                                }

                                LG.i(getClass(), "my check=" + CheckSum.ckecksum(b, b.length));
                                // Only the first checksum byte is compared. On a mismatch nothing
                                // is written and the count does not advance, but 71 is still
                                // posted.
                                if (CheckSum.ckecksum(b, b.length) == check[0]) {//校验正确
                                    // Slot (id-1)%100 cycles over 100 places: id 1 goes to 0, id
                                    // 100 to 99, and id 101 back to 0. The last block is also
                                    // handed to writebigblockfileEnd.
                                    FileWriteStream.writebigblockfile(((id - 1) % 100), wdata);
                                    if (id == TransportManagement.current_task.getTotalblock()) {
                                        FileWriteStream.writebigblockfileEnd(((id - 1) % 100), wdata);
                                    }
                                    // Progress is saved on every fifth block, for example ids 5,
                                    // 10 and 15.
                                    if (id % 5 == 0) {
                                        TransSportValues.update(id);
                                    }
                                    TransportManagement.current_task.AddNum();
                                }
                                mHandler.sendEmptyMessage(71);
                            } else {
                                // Skips the rest of the out-of-order block (4+256+1024+4 = 1288
                                // bytes) so the stream stays aligned. The break then leaves the
                                // inner loop, which resumes after the 100 ms sleep.
                                TcpHoleRecv.in.readFully(new byte[1288]);//此块余下的长度、文件名、数据和校验
                                break;
                            }
                        } else if (cmd == 89) {//type=89
                            {
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            mHandler.sendEmptyMessage(89);
                        } else if (cmd == 40) {//type=40
                            {
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            mHandler.sendEmptyMessage(40);
                        } else if (cmd == 87) {//type==87 PC端有新文件
                            {
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            // The 256-byte name is sent as msg.obj with what 87.
                            byte[] data = new byte[256];
                            TcpHoleRecv.in.readFully(data);
                            int filelen = Util.StringEnd(data);
                            String item_name = new String(Arrays.copyOfRange(data, 0, filelen), "UTF-8");//必须加 编码 否则得到的res为乱码
                            Message msg = new Message();
                            msg.what = 87;
                            msg.obj = item_name;
                            mHandler.sendMessage(msg);
                        } else if (cmd == 86) {//type=86
                            {
                                CountTime.ask = true;
                                synchronized (CountTime.CountTimeLock) {
                                    CountTime.CountTimeLock.notifyAll();
                                }
                            }
                            mHandler.sendEmptyMessage(86);
                        } else if (cmd == 110) {//子服务器回应
                            // 4-byte status: a first byte of 0 posts 14, and any other value posts
                            // 111.
                            byte[] data = new byte[4];
                            LG.i(getClass(),"收到子服务器回应==" + LG.GetByteValues(data,4));
                            TcpHoleRecv.in.readFully(data);
                            if (data[0] == 0) {//成功
                                mHandler.sendEmptyMessage(14);
                            } else {
                                mHandler.sendEmptyMessage(111);
                            }

                        } else if (cmd == 7) {//心跳回应
                            // The 8-byte body is read only to keep the stream aligned.
                            byte[] read = new byte[8];
                            TcpHoleRecv.in.readFully(read);
                            SendHeartThread.timeCount.getAndSet(0);//清零

                        } else if (cmd == 80) {//上传块确认
                            // Upload acknowledgement: the block id is reversed like the download
                            // ids, and progress is saved on every fifth id.
                            byte[] blockid = new byte[4];
                            TcpHoleRecv.in.readFully(blockid);
                            temp = new byte[4];

                            temp[0] = blockid[3];
                            temp[1] = blockid[2];
                            temp[2] = blockid[1];
                            temp[3] = blockid[0];

                            int id = DataConverter.byteArrayToInt(temp);
                            LG.i(getClass(), "receve upload id===" + id);
                            if (id % 5 == 0)
                                TransSportValues.update(id);

                            // The 256-byte name is read and discarded, so the next header starts
                            // at the right byte.
                            byte[] nfilename = new byte[256];
                            TcpHoleRecv.in.readFully(nfilename);

                            mHandler.sendEmptyMessage(79);

                        } else if (cmd == 82) {//type=82
                            // A status byte of 0 posts 124, 1 posts 123, and any other value posts
                            // nothing.
                            byte[] success = new byte[4];
                            TcpHoleRecv.in.readFully(success);//读取更新状态

                            // Wakes the CountTimeLock waiters without setting CountTime.ask,
                            // unlike the other reply commands; the break below then leaves the
                            // inner loop.
                            synchronized (CountTime.CountTimeLock) {
                                CountTime.CountTimeLock.notifyAll();
                            }
                            if (success[0] == 0) {
                                mHandler.sendEmptyMessage(124);
                            }
                            if (success[0] == 1) {
                                mHandler.sendEmptyMessage(123);
                            }
                            break;
                        }
                    }//while
                } catch (SocketException e) {
                    // Setting the counter to HeartLossMax and waking the HeartLock waiters tells
                    // the heartbeat thread about the lost link at once; the outer loop keeps
                    // running.
                    SendHeartThread.timeCount.set(SendHeartThread.HeartLossMax);//立即提醒心跳丢失
                    synchronized (SendHeartThread.HeartLock) {//立即提醒心跳丢失
                        SendHeartThread.HeartLock.notifyAll();
                    }
                }
                sleep(100);//连接已结束时等待下一个连接，不空转
            }
        } catch (InputMismatchException e) {
            Instance = null;
        } catch (InterruptedException e) {
            Instance = null;
        } catch (IOException e) {
            e.printStackTrace();
            Instance = null;
        }
        // Also reached when the outer loop sees the interrupted flag, so every way out of run
        // clears the singleton.
        Instance = null;
    }

    /**
     * Types 1 and 2 strip the leading "cmd type " text and send the rest as what 1 or 2; for
     * example, cmd 5 with type 1 removes "5 1 ". Type 3 marks the end of the list: it posts 14 and
     * 113 and sets SendLookThread.recvEnd. Type 5 sends the unstripped text as what 0 and posts
     * 113. Other types are ignored.
     */
    private void handleLookMsg(int cmd, int type, String s) {
        switch (type) {
            case 1:
                try {
                    Message msg = new Message();
                    msg.what = 1;
                    // replaceFirst treats the pattern as a regex, but these digits and spaces
                    // match literally.
                    s = s.replaceFirst(cmd + " " + type + " ", "");
                    msg.obj = s;
                    uihandler.sendMessage(msg);
                } catch (Exception e) {

                }
                break;
            case 2:
                Message msg = new Message();
                msg.what = 2;
                s = s.replaceFirst(cmd + " " + type + " ", "");
                msg.obj = s;
                uihandler.sendMessage(msg);
                break;
            case 3:
                System.out.println("recved end");
                uihandler.sendEmptyMessage(14);

                mHandler.sendEmptyMessage(113);
                SendLookThread.recvEnd = true;
                break;
            case 5:
                msg = new Message();
                msg.what = 0;

                msg.obj = s;
                uihandler.sendMessage(msg);
                mHandler.sendEmptyMessage(113);
                break;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops a folder such
     * as /d from matching /d2/x.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Strips the leading "cmd totalblock " text, for example "9 12 ", then maps the rest through
     * Util.getTrueName. A file is only opened when external storage is mounted.
     */
    private void handleDownload(int cmd, long totalblock, String s) {

        String file_name = s.replaceFirst(cmd + " " + totalblock + " ", "");
        String true_name = Util.getTrueName(file_name);


        String path;
        if (Environment.getExternalStorageState().equals
                (Environment.MEDIA_MOUNTED)) {

            try {
                System.out.println(true_name);

                {
                    // The target folder comes from the saved "downfile" setting.
                    path = LoginSharePrefences.GetLoginSharePrefences().readKey("downfile");

                    String res = path + "/" + true_name;
                    File true_file = new File(res);
                    int i = 1;
                    // Adds a counter to avoid existing files: if a.txt exists, a.txt(1) is tried,
                    // then a.txt(2).
                    while (true_file.exists()) {
                        true_file = new File(res + "(" + i + ")");
                        i++;
                    }
                    // A name that escapes the folder throws; the catch below prints it, so no file
                    // is opened.
                    if (!isInsideFolder(new File(path + "/"), true_file)) {
                        throw new IOException("file name outside download folder: " + true_name);
                    }

                    if (true_file.length() != 0) {
                        FileWriter fw = new FileWriter(true_file);
                        //overwrite file
                        fw.write("");
                        fw.close();
                    }
                    LG.i(getClass(), "file path==" + true_file.getAbsolutePath());
                    // Later 71 blocks are written through FileWriteStream to this file.
                    FileWriteStream.OpenFile(true_file.getAbsolutePath());

                }


            } catch (Exception e) {
                // Failures only print a stack trace; no message is sent to any handler.
                e.printStackTrace();
            }
        }

    }


}
