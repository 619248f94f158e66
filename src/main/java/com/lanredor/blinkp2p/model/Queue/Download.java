/*
 * Implements Transport for downloads. addFile turns a remote file into a pending ListItem with
 * task type 5 and state 1, puts it in both of the TransportManagement singleton's collections, not
 * in this object's own taskQueue, tells the UI handler and then wakes threads waiting on the
 * shared enqueue lock. TransportMeth gets the shared receive thread from RecvThread and starts it
 * only if it is not already running.
 */
package com.lanredor.blinkp2p.model.Queue;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.sender.SendLookThread;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.util.Util;
import com.lanredor.blinkp2p.ui.view.ListItem;

import java.util.LinkedList;
import java.util.Queue;

public class Download implements Transport {

	public static ListItem current_task;
	private Queue<ListItem> taskQueue = new LinkedList<ListItem>();
	private RecvThread mThreadRecv;
	private SendLookThread mThreadSend;
	private Handler mHandler;
	private ListView mListview;
	private Context context;

	public Download(Handler mHandler, ListView mListview, Context context) {
		this.mHandler = mHandler;
		this.mListview = mListview;
		this.context = context;
	}

	public Queue<ListItem> getQueue() {
		return taskQueue;
	}

	/** 添加下载列表 */
	public void addFile(String filePath, String fileName, int note) {

		LG.i(getClass(), "filename==" + fileName + "filepath=="
				+ filePath);
		ListItem item = new ListItem();
		item.setAbsolutePath(filePath);
		// The item stores the name after Util.getTrueName, while the handler message below carries
		// the raw fileName.
		item.setFileName(Util.getTrueName(fileName));
		item.setState(1);
		item.setTaskType(5);
		TransportManagement.getInstance().getQueue().add(item);
		TransportManagement.getInstance().getlinklist().add(item);
		Message msg = new Message();
		msg.obj = fileName;
		// The message code comes from the caller, so each call site chooses how the handler
		// reacts.
		msg.what = note;
		mHandler.sendMessage(msg);
		// notifyAll needs the monitor held; it wakes any consumer blocked on enqueueLock once the
		// item is already queued.
		synchronized (TransportManagement.enqueueLock) {
			TransportManagement.enqueueLock.notifyAll();
		}
	}

	public void onDestory() {

	}

	@Override
	public void TransportMeth() {
		mThreadRecv = RecvThread.getInstance(UdpSocket.getState(), mHandler, context,
				null);
		// Starting only when the thread is not alive keeps start from being called on a thread
		// that is already running.
		if (!mThreadRecv.isAlive()) {
			mThreadRecv.start();
		}
	}
}
