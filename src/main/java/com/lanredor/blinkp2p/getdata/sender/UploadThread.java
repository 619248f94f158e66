/*
 * Uploads the current task's file as 1300-byte UDP datagrams, one 1024-byte block at a time, and
 * waits for each block to be acknowledged before sending the next. run loads blocks in batches of
 * 100 into blockdata and blockidlen through readFile. sendmsgupPacket frames the cached slot for a
 * block id, and waitForRecv sleeps on smallLock between resends. Acknowledgement comes through the
 * static array: run clears a slot and resends until the slot turns non-zero. After four unanswered
 * sends, or on an I/O error, the handler gets message 119.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;
import android.util.Log;

import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.util.CheckSum;
import com.lanredor.blinkp2p.model.util.DataConverter;
import com.lanredor.blinkp2p.model.values.TransSportValues;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadThread extends Thread{
	private DatagramSocket mDatagramSocket;
	private String mIP;
	private int mPort;
	private Handler mhandler;
	private long len;  //数据据长度
	private int Toltal=0;
	
	/**
	 * Acknowledgement flags, one per slot of the current 100-block batch; run itself only ever
	 * stores 0, so a slot becomes non-zero only through a write made elsewhere.
	 */
	public static int[] array;
	
    public  static boolean isUploadEnd=false;
	public  static AtomicInteger timeCount = new AtomicInteger(0);
	/**
	 * Monitor that run waits on between resends; a notify on it ends the current wait early so the
	 * slot is rechecked at once.
	 */
	public static Object smallLock = new Object();
	

	private int[] blockidlen = new int[1024];
	/**
	 * Cache of up to 100 blocks filled by readFile: slot i holds block batchStart+i, and
	 * blockidlen[i] holds how many bytes were read into it.
	 */
	private byte[][] blockdata = new byte[100][1024];
	public UploadThread(DatagramSocket Datagram, String mIP , int mPort, Handler mhandler){
			this.mDatagramSocket = Datagram;
			this.mIP = mIP;
			this.mPort = mPort;
			Log.d("run", "ip===="+mIP+"port==="+mPort);
            this.mhandler=mhandler;
            Toltal=TransportManagement.current_task.getTotalblock();
            array=new int[100];
	}
	


	@Override
	public void run() {

			// These statics outlive a single upload, so they are reset each time run starts.
			isUploadEnd=false;   
			timeCount.set(0);

			int send_small_cnt=0;
			int send_cnt=0;
			  try {
				TransSportValues.initdata();
				  if(Toltal!=0){
					  while(send_cnt<Toltal){
						  array[send_cnt%100]=0;				
						  // A new batch is loaded at every multiple of 100 (0, 100, 200, ...), so
						  // slot send_cnt%100 always holds block send_cnt; for example, block 237
						  // sits in slot 37 of the batch loaded at 200.
						  if(send_cnt%100==0){
							  readFile(send_cnt);	  
						  }
						  // Up to four sends, followed by waits of 1, 2, 3 and 4 seconds, so a
						  // block is given up on after about 10 seconds without acknowledgement.
						  while(array[send_cnt%100]==0&&send_small_cnt<4){
							  mDatagramSocket.send(sendmsgupPacket(send_cnt));
							   waitForRecv(smallLock,(send_small_cnt+1)*1000);
							   send_small_cnt++;
						  }
						  if(array[send_cnt%100]==0&&send_small_cnt>=4){
							  LG.i(getClass(), "\u53d1\u90014\u6b21\u5747\u672a\u6536\u5230\u56de\u5e94");
							  mhandler.sendEmptyMessage(119);
							  return;
						  }
						  send_small_cnt=0;
						  // Progress is reported only on every fifth block (0, 5, 10, ...).
						  if(send_cnt%5==0){
						     TransSportValues.update(send_cnt);
						  }
						  send_cnt++;
					  }
				  }else{
                     // With a total of zero, block 0 is still sent once under the same retry rule,
                     // but no progress update is made.
                     readFile(0);
                     while(array[0]==0&&send_small_cnt<4){
                         mDatagramSocket.send(sendmsgupPacket(0));
                        waitForRecv(smallLock,(send_small_cnt+1)*1000);
                        send_small_cnt++;
                     }
					 if(array[0]==0&&send_small_cnt>=4){
						 LG.i(getClass(), "\u53d1\u90014\u6b21\u5747\u672a\u6536\u5230\u56de\u5e94");
						 mhandler.sendEmptyMessage(119);;
					 }
				  }
				  
				} catch (IOException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(119);
				}

	}
    /**
     * Object.wait needs the lock's monitor, hence the synchronized block; it returns on timeout or
     * notify, and an interrupt is only printed.
     */
    private void waitForRecv(Object lock, int milliSeconds) {
            synchronized(lock){
                try {

                    lock.wait(milliSeconds);	
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
    }
	/**
	 * Builds the frame for the block cached in slot blockid%100. Bytes 0-3 are a header starting
	 * with 79, 4-7 the block id, 8-11 the total block count and 12-15 the block's byte count. The
	 * last path segment of the file name starts at 16, the block data at 272, and a checksum sits
	 * at 1296-1299. Returns null if mIP cannot be resolved.
	 */
	public DatagramPacket sendmsgupPacket(int blockid){
		byte[] msg_file_name = new byte[1300];
		msg_file_name[0] = 79;
		msg_file_name[1] = 0;
		msg_file_name[2] = 0;
		msg_file_name[3] = 0;

		int block_id = TransportManagement.current_task.getAlreadblock().get();
        byte[] b = new byte[4];
        b = DataConverter.intToByteArray(blockid);
        LG.i(this.getClass(), "udp send msg id===" + block_id+" "+LG.GetByteValues(b, b.length));
        for (int i = 0; i < b.length; i++) {
                Arrays.fill(msg_file_name, 4 + i, 5 + i, b[i]);
		}
		int mTotalBlock = TransportManagement.current_task.getTotalblock() - 1;
		b = DataConverter.intToByteArray(mTotalBlock+1);
		for (int i = 0; i < b.length; i++) {
            Arrays.fill(msg_file_name, 8 + i, 9 + i, b[i]);
		}
 		b= DataConverter.intToByteArray(blockidlen[blockid%100]);
        for(int i=0;i<b.length;i++){
            Arrays.fill(msg_file_name,12+i,13+i,b[i]);    //数据长度
        }
        String s[]=TransportManagement.current_task.getFileName().split("/");
        LG.i(this.getClass(), "file name==" + s[s.length-1]);
        byte[] temp = s[s.length-1].getBytes();
		for (int i = 0; i < temp.length; i++) {
            Arrays.fill(msg_file_name, 16 + i, 17 + i, temp[i]);
		}

		for (int i = 0; i < blockidlen[blockid%100]; i++) {//数据长度
            Arrays.fill(msg_file_name, 272 + i, 273 + i, blockdata[blockid%100][i]);
		}

		// The checksum is computed after every other field is written, because it covers all bytes
		// before the last four.
		b = DataConverter.intToByteArray(CheckSum.ckecksum(msg_file_name, msg_file_name.length - 4));
		for (int i = 0; i < b.length; i++) {
            Arrays.fill(msg_file_name, 1296 + i, 1297 + i, b[i]);
		}
		LG.i(this.getClass(), "Udp up =="+LG.GetByteValues(msg_file_name, msg_file_name.length));

        DatagramPacket Packet = null;
        try {
                Packet = new DatagramPacket(msg_file_name, msg_file_name.length, InetAddress.getByName(mIP), mPort);
        } catch (UnknownHostException e) {
                e.printStackTrace();
				LG.i(this.getClass(), "udp UploadBig is null");
        }
		
		return Packet;
	}
	
	// 按想要的读取文件数据块共1024个字节
	public  void readFile(int blockid) throws IOException
	{

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(new File(TransportManagement.current_task.getAbsolutePath()), "r");
		     // The long multiplier keeps the offset from overflowing int; block 200 starts at byte
		     // 204800.
		     raf.seek(blockid * 1024L);
            for(int i=0,id=blockid+i;i<100&&id<TransportManagement.current_task.getTotalblock();id=blockid+i,i++){
            // read returns fewer than 1024 for a short final block and -1 past end of file.
            blockidlen[i]=raf.read(blockdata[i]);
            }

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (raf != null) raf.close();
		}

	}

}
