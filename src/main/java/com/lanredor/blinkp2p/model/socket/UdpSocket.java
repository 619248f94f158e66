/*
 * An Application subclass that owns a process-wide DatagramSocket in a static field, reachable
 * through getState. onCreate binds it to an ephemeral port and publishes the instance. newState
 * replaces it with a socket on a fresh port, keeping the old one if creation fails.
 */
package com.lanredor.blinkp2p.model.socket;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.DatagramSocket;
import java.net.SocketException;

/*
 * 为了数据的统一，初始化全局接口
 */
public class UdpSocket extends Application {
    /**
     * 更新都使用
     */
    public static DatagramSocket mDs = null;
    /*
     * 控制单例模式。。。
     */
    private static UdpSocket mdpSocket = null;
    private int wifi_id = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mDs = new DatagramSocket();
            // Runs only if socket creation succeeded, so getInstance and getContext return null
            // after a failure.
            mdpSocket = this;
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public static UdpSocket getInstance() {
        return mdpSocket;
    }

    public static UdpSocket getContext() {
        return mdpSocket;
    }

    public static DatagramSocket getState() {
        return mDs;
    }

    /*
     * 更新DatagramSocket。。。每次会创建一个新的端口
     */
    public DatagramSocket newState() {
        try {
            mDs = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return mDs;
    }

    public int getWifiId() {
        // 0 means not yet computed, so a hash that is itself 0 is worked out again on every call.
        if (wifi_id == 0) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            wifi_id = info.getMacAddress().hashCode();
        }
        return wifi_id;
    }
}
