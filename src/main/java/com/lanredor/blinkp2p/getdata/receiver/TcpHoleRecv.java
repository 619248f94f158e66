/*
 * Opens the first TCP connection to the PC address and port held in InitActivity, retrying up to
 * four times one second apart. On success it publishes the socket and its data streams through
 * static fields that other classes read and that closeTcp shuts down, sets
 * MainActivity.connectionType to 1, sends -1 to the handler and writes a registration packet of
 * command, type and the application uuid. After four failed attempts it sends 111 to the handler
 * instead and leaves the streams as they were. closeTcp uses all three fields, so it expects run
 * to have connected first.
 */
package com.lanredor.blinkp2p.getdata.receiver;

import android.os.Handler;

import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.MyApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

//用于第一次打洞回来的连接
public class TcpHoleRecv extends Thread {

    /**
     * Replaced each time run connects; in and out are only created after this socket exists.
     */
    public static Socket socket = null;
    public static DataInputStream in = null;
    public static DataOutputStream out = null;

    private Handler handler = null;

    public TcpHoleRecv(Handler handler) {
        this.handler = handler;
    }

    /**
     * All three closes share one try, so if one throws, the ones after it are skipped.
     */
    public static void closeTcp() {
        try {
            in.close();
            out.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Counts failed attempts only: a success breaks before any increment.
        int connect_cnt = 0;
        while (connect_cnt < 4) {
            try {
                LG.i(getClass(), "mip==" + InitActivity.mPc_ip + "mport==" + InitActivity.mPc_port);
                socket = new Socket(InitActivity.mPc_ip, InitActivity.mPc_port);
                System.out.println("connected to " + InitActivity.mPc_ip + ": " + InitActivity.mPc_port);
                break;
            } catch (IOException e) {
                try {
                    Thread.sleep(1000);
                    // An interrupt during the wait skips this increment, so that attempt does not
                    // count toward the four.
                    connect_cnt++;
                } catch (InterruptedException e1) {
                    // interrupted while waiting: try to connect again
                }

            }
        }
        // The count only reaches 4 when every attempt failed.
        if (connect_cnt >= 4) {
            LG.i(getClass(), "TCP 连接时发生异常");
            handler.sendEmptyMessage(111);
        } else {
            // The streams are created before the handler is told about the connection.
            MainActivity.connectionType = 1;
            LG.i(getClass(), "TCP连接成功");
            try {
                out = new DataOutputStream(socket.getOutputStream());
                in = new DataInputStream(socket.getInputStream());
                handler.sendEmptyMessage(-1);//发送给UI
                // Packet layout: bytes 0-3 hold cmd, bytes 4-7 hold type, and the uuid follows
                // from byte 8; with a 16-byte uuid, sendbyte is 24 bytes.
                byte[] cmd = {109, 0, 0, 0};
                byte[] type = {2, 0, 0, 0};
                byte[] uuid = MyApplication.getInstance().uuid;
                byte[] sendbyte = new byte[cmd.length + type.length + uuid.length];
                LG.i(getClass(), "sendbyte==" + LG.GetByteValues(sendbyte, sendbyte.length));
                for (int i = 0; i < 4; i++) {
                    sendbyte[i] = cmd[i];
                }
                for (int i = 4; i < 8; i++) {
                    sendbyte[i] = type[i - 4];
                }
                for (int i = 8; i < uuid.length + 8; i++) {
                    sendbyte[i] = uuid[i - 8];
                }
                LG.i(getClass(), LG.GetByteValues(sendbyte, sendbyte.length));
                out.write(sendbyte); //发送
                out.flush();
            } catch (Exception e) {
                LG.i(getClass(), "TCP发送uid数据时，发生异常");
                e.printStackTrace();
            }
        }

    }

}
