/*
 * Sends one command message over the shared TCP stream TcpHoleRecv.out, with the frame chosen by
 * the command code passed to the constructor. Every frame begins with a 4-byte header whose first
 * byte is that code. The (cmd, msg) constructor prebuilds sendmsg, the password constructor
 * supplies newpw and oldpw for alterpwpc, and the byte-array constructor supplies a raw frame. run
 * then either writes a prepared frame or builds one with BylenMSG256, alterpwpc, sendmsgup or
 * SendDown. Write errors are caught and printed in run, except for heartbeats, whose failure is
 * reported to SendHeartThread.
 */
package com.lanredor.blinkp2p.getdata.sender.tcp;

import android.util.Log;

import com.lanredor.blinkp2p.getdata.receiver.TcpHoleRecv;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.util.CheckSum;
import com.lanredor.blinkp2p.model.util.DataConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class LookAndOthers extends Thread {
    private int cmd;
    private String msg;
    private String newpw;
    private String oldpw;
    private byte[] bmsg;
    /**
     * Byte count of the last block read by readFile; sendmsgup reads it right after calling
     * readFile, so that call must come first.
     */
    private int blockidlen = 0;
    /**
     * Prebuilt frame; only the (cmd, msg) constructor fills it, and commands 13, 25, 30 and 31
     * without a new password write it as-is.
     */
    byte[]sendmsg;
    public LookAndOthers(int cmd,String msg) {
            this.cmd = cmd;
            this.msg = msg;
            this.sendmsg = sendmsg();
    }
    public LookAndOthers(int cmd,String newpw,String oldpw) {
            this.cmd = cmd;
            this.newpw = newpw;
            this.oldpw = oldpw;
    }
    /**
     * bmsg is written unchanged by command 9.
     */
    public LookAndOthers(int cmd,byte[] bmsg,int flag) {
            this.cmd = cmd;
            this.bmsg = bmsg;
    }
    /**
     * Remaining-length value set by sendmsgup for any block but the last; it is exposed only
     * through getOthers and is not placed in the frame.
     */
    private long len;  //数据据长度
    public long getOthers(){
    	return len;
    }
    public void setOthers(long len){
    	this.len = len;
    }

    @Override
    public void run() {
            try {
				switch (cmd) {
				case 5:     //直播
				        // Commands 5 and 12 build a fixed 260-byte frame here, replacing what the
				        // constructor prepared.
				        sendmsg = BylenMSG256();
				        TcpHoleRecv.out.write(sendmsg);
				        TcpHoleRecv.out.flush();
				        System.out.println("tcp send look "+msg);
				        break;
				case 7:
				        sendmsg = new byte[4];
				        sendmsg[0] = 7;
				        sendmsg[1]= 0;
				        sendmsg[2]= 0;
				        sendmsg[3]= 0;
				        try {
				        TcpHoleRecv.out.write(sendmsg);
				        TcpHoleRecv.out.flush();
				        } catch (Exception e) {
                            // a failed write counts as lost heartbeat
                            SendHeartThread.timeCount.set(SendHeartThread.HeartLossMax);
                            // notifyAll wakes every thread waiting on HeartLock, so a waiter sees
                            // the raised count without waiting out its timeout.
                            synchronized (SendHeartThread.HeartLock) {
                                SendHeartThread.HeartLock.notifyAll();
                            }
                        }
				        break;
                case 9:
		                TcpHoleRecv.out.write(bmsg);
		                TcpHoleRecv.out.flush();
		                break;
				case 12:
                        TcpHoleRecv.out.write(BylenMSG256());
                        TcpHoleRecv.out.flush();
                        LG.i(getClass(), "Download_End");
                        break;
				case 13:
                        TcpHoleRecv.out.write(sendmsg);
                        TcpHoleRecv.out.flush();
                        System.out.println(sendmsg);
				        break;
                case 30:
                        TcpHoleRecv.out.write(sendmsg);
                        TcpHoleRecv.out.flush();
                break;
			    case 26:
                    LG.i(getClass(), "send GetTPC");
                    // Commands 26, 27 and 29 carry no payload: the frame is only the 4-byte
                    // header.
                    sendmsg = new byte[4];
                    sendmsg[0] = 26;
		            sendmsg[1]= 0;
					sendmsg[2]= 0;
					sendmsg[3]= 0;
					TcpHoleRecv.out.write(sendmsg);
					TcpHoleRecv.out.flush();
				       break;
				case 27:

                    sendmsg = new byte[4];
                    sendmsg[0] = 27;
		            sendmsg[1]= 0;
					sendmsg[2]= 0;
					sendmsg[3]= 0;
					TcpHoleRecv.out.write(sendmsg);
					TcpHoleRecv.out.flush();
					break;
				case 29:
                    sendmsg = new byte[4];
                    sendmsg[0] = 29;
		            sendmsg[1]= 0;
					sendmsg[2]= 0;
					sendmsg[3]= 0;
					TcpHoleRecv.out.write(sendmsg);
					TcpHoleRecv.out.flush();
					break;
				case 25:
                        TcpHoleRecv.out.write(sendmsg);
                        TcpHoleRecv.out.flush();
				        break;
				case 31:
					// A password change is sent only when the three-argument constructor set
					// newpw; otherwise the prebuilt frame goes out.
					if(newpw!=null){
						TcpHoleRecv.out.write(alterpwpc());
					}else{
						TcpHoleRecv.out.write(sendmsg);
					}
					TcpHoleRecv.out.flush();
					break;
               case 71:
               	    SendDown();
                    break;
               case 79:
                    TcpHoleRecv.out.write(sendmsgup());
                    TcpHoleRecv.out.flush();
                    break;
               default:
                    break;
				}
            } catch (Exception e1) {
                    e1.printStackTrace();
            }
    }

    /**
     * 104-byte frame: header, new password from byte 4, old password from byte 54, which gives
     * each password a 50-byte field; unused bytes stay zero.
     */
    public byte[] alterpwpc(){
            byte[] restart = new byte[104];
            restart[0]=31;
            restart[1]=0;
            restart[2]=0;
            restart[3]=0;

            byte[] tmp=newpw.getBytes();
			for (int i = 0; i < tmp.length; i++) {
				Arrays.fill(restart, 4 + i, 5 + i, tmp[i]);
			}
			tmp=oldpw.getBytes();
			for (int i = 0; i < tmp.length; i++) {
				Arrays.fill(restart, 54 + i, 55 + i, tmp[i]);
			}
			return restart;
    }
    public byte[] sendmsgup(){
    	byte[] msg_file_name = new byte[1300];
		msg_file_name[0] = 79;
		msg_file_name[1] = 0;
		msg_file_name[2] = 0;
		msg_file_name[3] = 0;
		// The block to send comes from the task's shared progress counter, not a parameter, so
		// that counter must already point at the wanted block.
		int block_id = TransportManagement.current_task.getAlreadblock().get();
        byte[] b = new byte[4];
        b = DataConverter.intToByteArray(block_id);
        for (int i = 0; i < b.length; i++) {
                Arrays.fill(msg_file_name, 4 + i, 5 + i, b[i]);
		}
		int mTotalBlock = TransportManagement.current_task.getTotalblock();
        LG.i(getClass(), "mTotalBlock===" + mTotalBlock);
		b = DataConverter.intToByteArray(mTotalBlock);
		for (int i = 0; i < b.length; i++) {
            Arrays.fill(msg_file_name, 8 + i, 9 + i, b[i]);
		}
		LG.i(this.getClass(), "tcp send msg id===" + block_id+" tcp total is "+mTotalBlock
		+"blocklen==="+blockidlen);
        if (block_id != (mTotalBlock - 1)) {
			   len = (int) ( TransportManagement.current_task.getFileLength()-      //数据长度
					   (block_id - 1) * 1024);
        	   LG.i(this.getClass(), "Tcp Loack=="+len);
        }
        // readFile also sets blockidlen as a side effect, so the length field written next depends
        // on this call coming first.
        byte[] data = readFile(block_id);
        b= DataConverter.intToByteArray(blockidlen);
        for(int i=0;i<b.length;i++){
            Arrays.fill(msg_file_name,12+i,13+i,b[i]);      //数据长度
        }
        String s[]=TransportManagement.current_task.getFileName().split("/");
        LG.i(this.getClass(), "file name==" + s[s.length-1]);
        byte[] temp = s[s.length-1].getBytes();
		for (int i = 0; i < temp.length; i++) {
            Arrays.fill(msg_file_name, 16 + i, 17 + i, temp[i]);
		}

		// data is always 1024 bytes long, so the whole region 272-1295 is filled, with zeros past
		// blockidlen for a short final block.
		for (int i = 0; i < data.length; i++) {//数据长度
            Arrays.fill(msg_file_name, 272 + i, 273 + i, data[i]);
		}

		// The checksum covers bytes 0-1295 and is written last so that it includes every other
		// field.
		b = DataConverter.intToByteArray(CheckSum.ckecksum(msg_file_name, msg_file_name.length - 4));
		for (int i = 0; i < b.length; i++) {
            Arrays.fill(msg_file_name, 1296 + i, 1297 + i, b[i]);
		}
		LG.i(this.getClass(), "Tcp up =="+LG.GetByteValues(msg_file_name, msg_file_name.length));
		return msg_file_name;
    }
    
    // 按想要的读取文件数据块共1024个字节
    public  byte[] readFile(int blockid) {
            RandomAccessFile raf;
            try {
                    raf = new RandomAccessFile(new File(TransportManagement.current_task.getAbsolutePath()), "r");
                    raf.seek(blockid * 1024L);
                    byte[] array = new byte[1024];
                    
                    blockidlen = raf.read(array);
                    if(blockidlen==-1)
                    {
                        blockidlen=0;
                    }
                    raf.close();
                    return array;
            } catch (FileNotFoundException e) {
                    e.printStackTrace();
            } catch (IOException e) {
                    e.printStackTrace();
            }
            return null;
    }

    /**
     * Builds the compact frame for the (cmd, msg) constructor. For commands 13 and 25, msg is
     * parsed as an int (0 if parsing fails) and written as 4 bytes, which makes an 8-byte frame;
     * otherwise the msg bytes follow the header. For example, cmd 30 with "abc" gives 7 bytes:
     * 30,0,0,0 then the three letters. Only the first restartfill bytes of the 1024-byte work
     * buffer are copied out.
     */
    private byte[] sendmsg() {
        byte[] restart = new byte[1024];
        restart[0] = (byte) cmd;
        restart[1] = 0;
        restart[2] = 0;
        restart[3] = 0;
        byte[] res = null;
        int restartfill;
        if (cmd == 13||cmd==25) {
            int time = 0;
           try {
               time = Integer.valueOf(msg);
               }catch (Exception e){
               }
               LG.i(getClass(), "time====" + time);
               byte[] b = DataConverter.intToByteArray(time);
               for (int i = 0; i < b.length; i++) {
                       Arrays.fill(restart, 4 + i, 5 + i, b[i]);
               }
               restartfill = b.length + 4;
        } else {
            LG.i(getClass(), "msg is==" + msg);
            byte[] msgbyte = msg.getBytes();
            for (int i = 0; i < msgbyte.length; i++) {
                    Arrays.fill(restart, 4 + i, 5 + i, msgbyte[i]);
            }
            restartfill =  msgbyte.length + 4;
        }
        res=new byte[restartfill];
        for(int i=0;i<restartfill;i++){
            Arrays.fill(res,i,i+1,restart[i]);
        }
        LG.i(getClass(), LG.GetByteValues(res, res.length));
        return res;
    }
    /**
     * Fixed 260-byte frame: the header plus a 256-byte area holding msg's bytes, zero-padded.
     */
    private byte[] BylenMSG256(){
            byte[] restart = new byte[260];
            restart[0]=(byte) cmd;
            restart[1]=0;
            restart[2]=0;
            restart[3]=0;
            byte[] msgbyte = msg.getBytes();
            for (int i = 0; i < msgbyte.length; i++) {
                    Arrays.fill(restart, 4 + i, 5 + i, msgbyte[i]);
            }
            return restart;
    }

    /**
     * 264-byte frame: header starting with 71, the block id from the task's progress counter at
     * bytes 4-7, and the full file name (not only its last path segment) at 8-263, zero-padded.
     * I/O errors propagate to run's catch.
     */
    private void SendDown() throws IOException {
    	byte[] head=new byte[4];
		head[0]=71;
		head[3]=0;
		head[2]=0;
		head[1]=0;
		
		int i_blockid=TransportManagement.current_task.getAlreadblock().get();
    	LG.i(this.getClass(), "filename===" + TransportManagement.current_task.getFileName());
		byte[] blockid=DataConverter.intToByteArray(i_blockid);
		byte[] filename=new byte[256];
		
		byte[] temp=TransportManagement.current_task.getFileName().getBytes();
		for(int j=0;j<temp.length;j++){
			filename[j]=temp[j];
         }
		for(int j=temp.length;j<filename.length;j++){
       	 filename[j]=0;
        }
		byte[] msg = new byte[4+4+256]; 
        for(int i=0;i<4;i++){
        	msg[i]=head[i];
        }
        for(int i=4;i<8;i++){
        	msg[i]=blockid[i-4];
        }
        for(int i=8;i<264;i++){
        	msg[i]=filename[i-8];
        }
        Log.d("----kuai", "i_blockid=="+i_blockid);
        TcpHoleRecv.out.write(msg);
        TcpHoleRecv.out.flush();
    }
}
