/*
 * Handles incoming file-transfer packets. StartDownload reads a file-info packet, picks a free
 * local name inside the download directory, records size and block count on
 * TransportManagement.current_task, opens the output stream and starts SendNextBlockThread.
 * DownloadRuning then accepts data blocks strictly in order, writes them through FileWriteStream
 * and marks the matching slot in SendNextBlockThread.uparray, waking that thread through
 * smallLock. uploadRuning marks slots in UploadThread.array. All shared state lives in static
 * fields of those classes.
 */
package com.lanredor.blinkp2p.model.util;

import android.os.Environment;
import android.os.Handler;

import com.lanredor.blinkp2p.getdata.sender.SendFileReqThread;
import com.lanredor.blinkp2p.getdata.sender.SendNextBlockThread;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionMsg;
import com.lanredor.blinkp2p.getdata.sender.UploadThread;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.getdata.sharedPreferences.LoginSharePrefences;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.setdata.file.FileWriteStream;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadUtils {
    public static final String TAG = "DownloadUtils";
    public static Thread downloader;

    public static void StartDownload(DatagramPacket mUdp_recv_pack, Handler mHandler) {
        // The flag is set before notifyAll so that any thread woken from fileReqLock already sees
        // it set.
        SendFileReqThread.isFileReqRecved = true;
        synchronized (SendFileReqThread.fileReqLock) {
            SendFileReqThread.fileReqLock.notifyAll();
        }
        byte[] tmp = mUdp_recv_pack.getData();
        byte[] file = Arrays.copyOfRange(tmp, 0, mUdp_recv_pack.getLength());
        // Bytes 8..15 hold the size, bytes 4..7 the block count (passed to DataConverter in
        // reversed order), and the name starts at byte 16.
        byte[] b_size = Arrays.copyOfRange(file, 8, 8 + 8);
        System.out.println(Arrays.toString(b_size));


        long size = DataConverter.byteArray2Long(b_size);
        LG.i(TAG, "down file size==" + size);
        byte[] b_block = new byte[]{file[7], file[6], file[5], file[4]};
        int mDownloadTotalBlock = DataConverter.byteArrayToInt(b_block);
        int index = Util.lastNullIndex(file);
        // The name ends at the index returned by Util.lastNullIndex, inclusive, and is then passed
        // through Util.getTrueName.
        String fileNameCmp = new String(Arrays.copyOfRange(file, 16, index + 1));
        fileNameCmp = Util.getTrueName(fileNameCmp);
        TransportManagement.current_task.setFileLength(size);

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                String res_dir = LoginSharePrefences.GetLoginSharePrefences().readKey("downfile");
                // When the stored download directory reads "error", the external storage root is
                // used instead.
                if (res_dir.equals("error")) {
                    res_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                }
                int i = 0;
                String mDownloadFileInput;
                File mFile;
                TransportManagement.current_task.setTotalblock(mDownloadTotalBlock);
                TransportManagement.current_task.setFileLength(size);
                // Tries the plain name, then name(1), name(2) and so on until a path does not
                // exist; with a.txt and a.txt(1) present, a.txt(2) is chosen.
                do {
                    if (i == 0) {
                        mDownloadFileInput = new String(res_dir + "/" + fileNameCmp);
                    } else {
                        mDownloadFileInput = res_dir + "/" + fileNameCmp + "(" + i + ")";
                    }
                    i++;
                    mFile = new File(mDownloadFileInput);

                } while (mFile.exists());
                // Rejects any name whose canonical path leaves the download directory, such as one
                // containing "..", before a file is created.
                if (!isInsideDir(new File(res_dir), mFile)) {
                    LG.i(TAG, "invalid file name==" + fileNameCmp);
                    return;
                }
                // A zero-length file is created empty and no download thread starts. Code 12 goes
                // out over UDP with handler message 11 when connectionType is 0, and through
                // LookAndOthers otherwise.
                if (size == 0) {
                    FileWriter fw = new FileWriter(mFile);
                    fw.write("");
                    fw.close();
                    if (MainActivity.connectionType == 0) {
                        new SendOpeartionMsg(InitActivity.mPc_ip, InitActivity.mPc_port, UdpSocket.getState(), 12, TransportManagement.current_task.getFileName(), mHandler).start();
                        mHandler.sendEmptyMessage(11);
                    } else {
                        new LookAndOthers(12, TransportManagement.current_task.getFileName()).start();
                    }
                    return;
                }
                if (mFile.length() != 0) {
                    FileWriter fw = new FileWriter(mFile);
                    fw.write("");
                    fw.close();
                }
                // The stream must be open before the block thread starts, because DownloadRuning
                // writes through FileWriteStream as blocks arrive.
                FileWriteStream.OpenFile(mFile.getPath());
                downloader = new SendNextBlockThread(InitActivity.mPc_ip, InitActivity.mPc_port, UdpSocket.getState(), TransportManagement.current_task.getFileName(), TransportManagement.current_task.getTotalblock(), mHandler);
                downloader.start();
            }
        } catch (Exception e) {
            // Any failure here, including an IOException from isInsideDir or from file creation,
            // is reported as handler message 112.
            e.printStackTrace();
            mHandler.sendEmptyMessage(112);
        }
        System.out.println("mDownloadTotalBlock = " + mDownloadTotalBlock);
    }

    /**
     * Handles one data-block packet. Bytes 4..7 hold the block id, 8..11 the block length, 12..267
     * the file name, and data starts at byte 268.
     */
    public static void DownloadRuning(DatagramPacket mUdp_recv_pack, Handler mHandler) {
        byte[] tmp = mUdp_recv_pack.getData();
        byte[] b = Arrays.copyOfRange(tmp, 0, mUdp_recv_pack.getLength());
        // Only a packet whose checksum equals the byte at length - 4 is processed; any other
        // packet is dropped without notice.
        if (CheckSum.ckecksum(b, b.length - 4) == b[b.length - 4]) {
            byte[] blockid = new byte[4];
            for (int i = 4; i < 8; i++) {
                blockid[i - 4] = tmp[i];
            }
            byte[] temp = new byte[]{blockid[3], blockid[2], blockid[1], blockid[0]};
            int id = DataConverter.byteArrayToInt(temp);
            // rid counts the blocks already accepted. Only id rid + 1 passes, so duplicate and
            // out-of-order blocks are discarded.
            int rid = TransportManagement.current_task.getAlreadblock().get();
            int seq = getSeq(b);
            int block_length = getBlockLength(b);
            LG.i(TAG, "block_length=" + block_length);
            byte[] data = new byte[block_length];
            // block data starts after the 268-byte header
            for (int i = 0; i < data.length; i++) {
                // 268 is where the name field read by getFileName ends: 12 + 256.
                data[i] = tmp[268 + i];
            }
            String filename = getFileName(b);
            TransportManagement.getInstance();
            int sum = TransportManagement.current_task.getTotalblock();
            AtomicInteger num = TransportManagement.current_task.getAlreadblock();
            LG.i(TAG, "sum===" + sum + "num==" + num.get());
            // With 5 total blocks and 4 accepted, id 5 takes the final branch, while id 3 or id 7
            // returns here.
            if (id != rid + 1) {
                return;
            } else if (sum == num.get() + 1) {
                // The last block goes through writebigblockfileEnd without AddNum. IsSend is then
                // set, and code 12 is sent along with handler message 11.
                FileWriteStream.writebigblockfileEnd((id - 1) % 100, data);
                SendNextBlockThread.uparray[(id - 1) % 100] = 1;
                synchronized (SendNextBlockThread.smallLock) {
                    SendNextBlockThread.smallLock.notifyAll();
                }
                SendNextBlockThread.IsSend = true;
                new SendOpeartionMsg(InitActivity.mPc_ip, InitActivity.mPc_port, UdpSocket.getState(), 12, TransportManagement.current_task.getFileName(), mHandler).start();
                mHandler.sendEmptyMessage(11);
                return;
            } else {
                // (id - 1) % 100 maps ids into a 100-slot window: ids 1 and 101 both use slot 0,
                // and id 250 uses slot 49.
                FileWriteStream.writebigblockfile((id - 1) % 100, data);
                LG.i(TAG, "id===" + TransportManagement.current_task.getAlreadblock());
                TransportManagement.current_task.AddNum();
                // The slot is marked before notifyAll so the woken SendNextBlockThread sees the
                // block as received.
                SendNextBlockThread.uparray[(id - 1) % 100] = 1;
                synchronized (SendNextBlockThread.smallLock) {
                    SendNextBlockThread.smallLock.notifyAll();
                }
                return;
            }
        }
    }

    /**
     * Reads the block id from bytes 4..7, marks its slot in UploadThread.array with the same (id -
     * 1) % 100 mapping, and sends handler message 79.
     */
    public static void uploadRuning(DatagramPacket mUdp_recv_pack, Handler mHandler) {
        byte[] tmp = mUdp_recv_pack.getData();
        byte[] blockid = new byte[4];
        for (int i = 4; i < 8; i++) {
            blockid[i - 4] = tmp[i];
        }
        byte[] temp = new byte[]{blockid[3], blockid[2], blockid[1], blockid[0]};
        int id = DataConverter.byteArrayToInt(temp);
        LG.i(TAG, "udp recevice id==" + id);
        UploadThread.array[(id - 1) % 100] = 1;
        mHandler.sendEmptyMessage(79);

    }

    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/dl2 from matching a base of
        // /data/dl.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static int getSeq(byte[] pkt) {
        byte[] tmp = new byte[]{pkt[7], pkt[6], pkt[5], pkt[4]};
        return DataConverter.byteArrayToInt(tmp);
    }

    private static int getBlockLength(byte[] pkt) {
        byte[] tmp = new byte[]{pkt[11], pkt[10], pkt[9], pkt[8]};
        return DataConverter.byteArrayToInt(tmp);
    }

    private static String getFileName(byte[] pkt) {
        byte[] s = Arrays.copyOfRange(pkt, 12, 268);
        int index = Util.lastNullIndex(s);
        return new String(Arrays.copyOfRange(s, 0, index + 1));
    }
}
