/*
 * Implements Transport for uploads. TransportMeth starts the shared receive thread and the
 * MTaskManager send thread, each only if it is not already running. addFile turns a local file
 * into a pending ListItem with task type 6, state 1 and its length, adds it to both
 * TransportManagement collections, sends message 121 to the UI handler and wakes waiters on the
 * shared enqueue lock.
 */
package com.lanredor.blinkp2p.model.Queue;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.setdata.thread.MTaskManager;
import com.lanredor.blinkp2p.ui.Handle.MainHandler;
import com.lanredor.blinkp2p.ui.activity.MyApplication;
import com.lanredor.blinkp2p.ui.view.ListItem;

import java.io.File;

public class Upload implements Transport{

	private RecvThread mThreadRecv;
	private MTaskManager thread;
	private MainHandler mHandler;
	private Activity ac;
	private File f;
	public Upload(MainHandler mHandler,Activity ac){
		this.mHandler = mHandler;
		this.ac = ac;
	}
	@Override
	public void TransportMeth() {
		mThreadRecv = RecvThread.getInstance(UdpSocket.getState(), mHandler,MyApplication.getInstance(),null);
		// 开启接收数据
		if (!mThreadRecv.isAlive()) {

			mThreadRecv.start();
		}
		// The sender is fetched with the same handler and socket state as the receiver, so both
		// threads report to one handler.
		thread = MTaskManager.getInstance(mHandler,UdpSocket.getState());
		// 开始发送线程
		if(!thread.isAlive()){
			thread.start();
		}
	}
	/**添加上传列表*/
	public void addFile(File f){
		String filePath = f.getPath();
		String fileName = f.getName();
		
		Log.d("f","f===="+f.getPath());
		ListItem item = new ListItem();
		item.setAbsolutePath(filePath);
		item.setFileName(fileName);
		// File.length returns 0 for a file that does not exist, so such an item is queued with
		// length 0.
		item.setFileLength(new File(filePath).length());;
		item.setState(1);
		item.setTaskType(6);
		TransportManagement.getInstance().getQueue().add(item);
		TransportManagement.getInstance().getlinklist().add(item);
		Message msg = new Message();
		msg.obj=fileName;
		// Unlike Download.addFile, the message code here is fixed at 121.
		msg.what=121;
		mHandler.sendMessage(msg);
		synchronized (TransportManagement.enqueueLock) {
			TransportManagement.enqueueLock.notifyAll();
		}	
	}
	public void onDestry() {
	}
}
