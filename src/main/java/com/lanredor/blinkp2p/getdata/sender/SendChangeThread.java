/*
 * Sends an 84-byte request carrying a uid and two passwords to a fixed host on port 6060, waiting
 * up to three seconds for a reply after each send. A receiver sets the public static ask flag and
 * notifies sendChangeLock to stop the retries. If three sends get no reply, or any exception
 * occurs, message 122 is posted to the handler.
 */
package com.lanredor.blinkp2p.getdata.sender;

import android.os.Handler;

import com.lanredor.blinkp2p.model.LG.LG;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SendChangeThread extends Thread {
    private DatagramSocket socket = null;
    private String uid = null;
    private String originalPassword = null;
    private String newPassword = null;
    private Handler mhandler = null;

    /**
     * Shared by all instances: the reply handler sets ask to true and then notifies
     * sendChangeLock.
     */
    public static Object sendChangeLock = new Object();
    public static boolean ask = false;


    public SendChangeThread(DatagramSocket socket, String uid, String orignal, String newPass, Handler mhandler) {
        this.socket = socket;
        this.uid = uid;
        this.originalPassword = orignal;
        this.newPassword = newPass;
        this.mhandler = mhandler;
    }

    private DatagramPacket makePacket() {
        DatagramPacket d_pkt = null;
        // The fields fit only at these widths: uid in 48 bytes (4 to 51), original password in 16
        // (52 to 67), new password in 16 (68 to 83). Unused bytes stay zero, and the strings use
        // the platform default charset.
        byte[] data = new byte[84];

        data[0] = 82;
        // uid at offset 4, original password at 52, new password at 68
        int i;
        byte[] uid_bytes = uid.getBytes();
        for (i = 0; i < uid_bytes.length; i++){
        Arrays.fill(data, i + 4, i + 5, uid_bytes[i]);
        }
        byte[] pass_original_bytes = originalPassword.getBytes();
        for (i = 0; i < pass_original_bytes.length; i++){
            Arrays.fill(data, i + 52, i + 53, pass_original_bytes[i]);
        }
        byte[] pass_new_bytes = newPassword.getBytes();
        for (i = 0; i < pass_new_bytes.length; i++){
            Arrays.fill(data, i + 68, i + 69, pass_new_bytes[i]);
        }

        try {
            d_pkt = new DatagramPacket(data, data.length, InetAddress
                    .getByName("relay-server.example"), 6060);
        } catch (UnknownHostException e) {

            e.printStackTrace();
        }
        return d_pkt;
    }

    @Override
    public void run() {
        int time = 0;
        try {

            // Cleared before the first send so that a flag left over from an earlier request
            // cannot end this one.
            ask = false;
            while (time < 3 && !ask) {
                LG.i(getClass(), "send passwd==" + time);

                socket.send(makePacket());
                synchronized (sendChangeLock) {
                    // A notify ends the wait early; otherwise it times out. Either way one attempt
                    // is counted, and the loop test then checks ask.
                    sendChangeLock.wait(3000);
                    time ++;
                }

            }
            // Worked case: after three 3-second waits with no reply, about 9 seconds pass and
            // message 122 is posted.
            if (!ask) {
                mhandler.sendEmptyMessage(122);

            }
        } catch (Exception e) {

            e.printStackTrace();
            mhandler.sendEmptyMessage(122);


        }
    }

}
