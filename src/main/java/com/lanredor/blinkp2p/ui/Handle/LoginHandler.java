/*
 * Turns login-progress message codes into toasts, dialog updates and connection setup, all run on
 * the thread that owns this handler. Code -1 starts the TCP receiver and a CountTime timer, and
 * code 102 starts a relay request thread; both are given this handler, so their later replies come
 * back here as further codes. Success codes 14 and 103 save the entered credentials. Then they
 * either open MainActivity or, when the handler was built for a reconnect, restart receiver and
 * heartbeat threads and show a reconnect toast. Error codes show a resource message and close the
 * shared progress dialog.
 */
package com.lanredor.blinkp2p.ui.Handle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.AskToRelayThread;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.util.UIHelper;
import com.lanredor.blinkp2p.model.util.Util;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.MyApplication;
import com.lanredor.blinkp2p.ui.view.ListItem;
import com.lanredor.blinkp2p.ui.windows.CountTime;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;

/**
 * 用户登录状态处理
 *
 */
public class LoginHandler extends Handler {

    /**
     * Used for toasts, resources, starting MainActivity and building the main and heart handlers,
     * so it must stay valid while messages are still pending.
     */
    private Context context;
    /**
     * The credentials and the two flags below are not checked here; they are only passed to
     * LoginSetData.saveUserInfo when code 14 or 103 arrives.
     */
    private String username;
    private String passwd;
    private boolean autologin;
    private boolean isremeber;
    /**
     * Chooses the success path: true restarts background threads in place and stays on the current
     * screen, false opens MainActivity.
     */
    private boolean isreconnect = false;

    /**
     * On the reconnect paths the TCP and UDP receivers get this handler instead of the login
     * handler, so their later messages go to MainHandler rather than back into this switch.
     */
    private MainHandler mainhandler;

    public LoginHandler(Context mContext, String username, String password, boolean autologin, boolean isremeber, boolean isreconnect) {
        this.context = mContext;
        this.username = username;
        this.passwd = password;
        this.autologin = autologin;
        this.isremeber = isremeber;
        this.isreconnect = isreconnect;
        mainhandler = new MainHandler(mContext);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is logged before the switch, so codes that fall to the default branch can still
        // be traced.
        LG.i(getClass(), "login !" + msg.what);
        switch (msg.what) {
            // -10 is the code the CountTime at case -1 is built with, and it is handled the same
            // way as the default branch.
            case -10:
                Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
                MyProgressDIalog.dissmissProgress();
                break;
            case 14:
                // 保存用户填写的用户名和密码
                LoginSetData.saveUserInfo(username, passwd, autologin,
                        isremeber);
                MyProgressDIalog.dissmissProgress();
                // ask is set to true before the notify, so a thread woken from CountTimeLock reads
                // it already set; notify wakes at most one waiter, while the reconnect branch
                // below then wakes all.
                CountTime.ask = true;
                synchronized (CountTime.CountTimeLock) {
                    CountTime.CountTimeLock.notify();
                }
                if (isreconnect) {
                    CountTime.ask = true;
                    synchronized (CountTime.CountTimeLock) {
                        CountTime.CountTimeLock.notifyAll();
                    }
                    MyProgressDIalog.dissmissProgress();
                    // getInstance hands back a shared receiver, and it is only started when not
                    // already running.
                    TcpReceiver tcpre = TcpReceiver
                            .getInstance(mainhandler, context,
                                    null);
                    if (!tcpre.isAlive()) {
                        Log.d("run", "tcp is start");
                        tcpre.start();
                    }

                    // The heartbeat targets the PC address and port held in InitActivity over the
                    // current UDP socket state, with a new HeartHandler for its replies.
                    SendHeartThread msSendHeartThread = SendHeartThread
                            .GetInstance(
                                    InitActivity.mPc_ip,
                                    InitActivity.mPc_port,
                                    UdpSocket.getState(), new HeartHandler(context));
                    if (!msSendHeartThread.isAlive()) {
                        msSendHeartThread.start();
                    }
                    // When the transfer list is not empty, the current task is removed from both
                    // the list and the queue, and threads waiting on currentLock are woken.
                    if (TransportManagement.getInstance().getlinklist().size() != 0) {
                        ListItem item = TransportManagement.getInstance().current_task;
                        Util.removeListItem(item);
                        Util.removeQueueItem(item);
                        synchronized (TransportManagement.currentLock) {
                            TransportManagement.currentLock.notifyAll();
                        }
                    }
                    if (TransportManagement.getInstance().getlinklist().size() != 0) {
                        ListItem item = TransportManagement.getInstance().current_task;
                        Util.removeListItem(item);
                        Util.removeQueueItem(item);
                        synchronized (TransportManagement.currentLock) {
                            TransportManagement.currentLock.notifyAll();
                        }
                    }
                    UIHelper.ToastSetSuccess(context, context
                            .getResources().getString(
                                    R.string.reconnect_http));
                }else {
                    // This is a first login, not a reconnect: the progress dialog was already
                    // dismissed above, so only the main screen is opened.
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
                break;
            case 101:
                UIHelper.ToastMessageNetError(context, R.string.activity_init_cannot_connect);
                MyProgressDIalog.dissmissProgress();
                break;
            case -1://请求登录地址回复，开启tcp接收线程
                // The TCP receiver gets this handler, so its replies come back into this switch;
                // the CountTime started beside it carries -10 and this handler.
                TcpReceiver tcpre = TcpReceiver.getInstance(this,
                        context, null);

                CountTime ct = new CountTime(-10, this);
                ct.start();
                if (!tcpre.isAlive()) {
                    LG.i(getClass(), "tcp is starting");
                    tcpre.start();
                }
                break;
            case 102:
                // The dialog is re-initialised and shown again with the NAT message while the
                // relay request runs.
                MyProgressDIalog.getInstance(context).init();
                MyProgressDIalog.showProgressDialog();
                MyProgressDIalog.getInstance(context)
                        .setmsg(R.string.activity_init_double_cone_nat);
                // The relay thread receives this handler, so its outcome is delivered here as
                // another message code.
                AskToRelayThread set_pcaskthread = new AskToRelayThread(
                        "relay-server.example",
                        6060, UdpSocket.getState(),
                        this);// 转发用户请求类（udp）
                set_pcaskthread.start();
                break;
            case 200:
                UIHelper.ToastMessageNetError(context,
                        R.string.activity_init_login_error_len);
                MyProgressDIalog.dissmissProgress();
                break;
            case 111:
                UIHelper.ToastMessageNetError(context,
                        R.string.activity_init_cannot_connect_sub_server);
                MyProgressDIalog.dissmissProgress();
                break;
            case 125:
                UIHelper.ToastMessageNetError(context,
                        R.string.activity_init_user_error);
                MyProgressDIalog.dissmissProgress();
                break;
            case 105:
                UIHelper.ToastMessageNetError(context,
                        R.string.activity_init_passwd_error);
                MyProgressDIalog.dissmissProgress();
                break;
            case 110:
                UIHelper.ToastMessageNetError(context,
                        R.string.activity_init_cannot_connect_server);
                MyProgressDIalog.dissmissProgress();
                break;
            case 106:
                LG.i(getClass(), "PC OFFLINE");
                UIHelper.ToastMessageNetError(context,
                        R.string.activity_init_pc_offline);
                MyProgressDIalog.dissmissProgress();
                break;
            case 107:
                UIHelper.ToastMessageNetError(context,
                        R.string.activity_init_others_already_connected);
                MyProgressDIalog.dissmissProgress();
                break;
            case 103: // udp连接成功
                // This follows the same pattern as code 14 for the UDP path: credentials are saved
                // before the branch, on both the reconnect and the first-login route.
                LoginSetData.saveUserInfo(username, passwd, autologin,
                        isremeber);
                if (isreconnect) {
                    LG.i(getClass(), "进入重连");
                    CountTime.ask = true;
                    synchronized (CountTime.CountTimeLock) {
                        CountTime.CountTimeLock.notifyAll();
                    }
                    MyProgressDIalog.dissmissProgress();
                    // The UDP receiver is registered with MyApplication and started only when it
                    // is not already running.
                    RecvThread recvThread = RecvThread.getInstance(
                            UdpSocket.getState(), mainhandler, context, null);
                    if (!recvThread.isAlive()) {
                        MyApplication.getInstance().addThread(recvThread);
                        recvThread.start();
                    }
                    SendHeartThread msSendHeartThread = SendHeartThread
                            .GetInstance(
                                    InitActivity.mPc_ip,
                                    InitActivity.mPc_port,
                                    UdpSocket.getState(), new HeartHandler(context));
                    if (!msSendHeartThread.isAlive()) {
                        msSendHeartThread.start();
                    }
                    UIHelper.ToastSetSuccess(context, context
                            .getResources().getString(
                                    R.string.reconnect_udp));
                } else {
                    // Here the dialog is dismissed after startActivity, whereas code 14 dismisses
                    // it before choosing a branch.
                    Intent intent_activity = new Intent(context,
                            MainActivity.class);
                    context.startActivity(intent_activity);
                    MyProgressDIalog.dissmissProgress();
                }
                break;
            // Any code not listed above shows the same generic unknown-error toast as -10 and
            // closes the dialog.
            default:
                Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
                MyProgressDIalog.dissmissProgress();
                break;
        }
    }
}
