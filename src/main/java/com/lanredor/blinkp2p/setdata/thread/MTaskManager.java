/*
 * Runs queued transfers one at a time on a single background thread. Each pass waits for the
 * previous UDP upload or download thread to end. It then waits on enqueueLock until the
 * TransportManagement queue has an item and publishes that item as current_task. It starts a
 * download for task type 5, otherwise an upload, over UDP or TCP depending on
 * MainActivity.connectionType. Finally it waits on currentLock until the task is ended. An
 * interrupt ends the loop and clears the singleton.
 */
package com.lanredor.blinkp2p.setdata.thread;

import android.os.Handler;
import android.os.Message;

import com.lanredor.blinkp2p.getdata.sender.SendFileReqThread;
import com.lanredor.blinkp2p.getdata.sender.UploadThread;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.util.DownloadUtils;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.view.ListItem;

import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;

/**
 * 传输任务线程：队列中的任务逐个作为current_task执行，MainHandler结束任务时唤醒currentLock
 */
public class MTaskManager extends Thread {
	private static MTaskManager mTaskManager = null;
	private Handler mHandler;
	private DatagramSocket mDatagramSocket;
	private Thread uploader;

	private MTaskManager(Handler handler, DatagramSocket socket) {
		mHandler = handler;
		mDatagramSocket = socket;
	}

	/**
	 * Repeated calls return the same thread but replace its handler and socket, so tasks started
	 * later use the newest ones.
	 */
	public static synchronized MTaskManager getInstance(Handler handler, DatagramSocket socket) {
		if (mTaskManager == null) {
			mTaskManager = new MTaskManager(handler, socket);
		} else {
			mTaskManager.mHandler = handler;
			mTaskManager.mDatagramSocket = socket;
		}
		return mTaskManager;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				ListItem item;
				// the last upload's or download's thread still waits for its last ack before it ends
				if (uploader != null) {
					uploader.join();
				}
				if (DownloadUtils.downloader != null) {
					DownloadUtils.downloader.join();
				}
				synchronized (TransportManagement.enqueueLock) {
					// The queue is checked again after each wake-up, so an early or spurious
					// notify never reaches poll with an empty queue.
					while (TransportManagement.getInstance().getQueue().isEmpty()) {
						TransportManagement.enqueueLock.wait();
					}
					item = TransportManagement.getInstance().getQueue().poll();
				}
				synchronized (TransportManagement.currentLock) {
					// Observers are told about the running item (state 2) before its transfer
					// starts, while currentLock is still held.
					TransportManagement.current_task = item;
					item.setZero();
					item.setState(2);
					TransportManagement.getInstance().notifuObservers();
					if (item.getTaskType() == 5) {
						download(item);
					} else {
						upload(item);
					}
					// wait releases currentLock so the code that ends the task can take it and
					// notify. Without this wait the next item would start at once.
					TransportManagement.currentLock.wait();
				}
			}
		} catch (InterruptedException e) {
			// Clearing the singleton lets getInstance build a new thread, because a Thread object
			// can't be started a second time.
			mTaskManager = null;
		}
	}

	private void download(ListItem item) {
		if (MainActivity.connectionType == 0) {
			new SendFileReqThread(InitActivity.mPc_ip, InitActivity.mPc_port,
					mDatagramSocket, item.getAbsolutePath(), mHandler).start();
		} else {
			// TCP download request: byte 0 is type 9 and the UTF-8 path starts at byte 4, which
			// leaves 256 bytes for the path.
			byte[] msg = new byte[260];
			msg[0] = 9;
			try {
				byte[] path = item.getAbsolutePath().getBytes("UTF-8");
				System.arraycopy(path, 0, msg, 4, path.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new LookAndOthers(9, msg, 0).start();
		}
	}

	private void upload(ListItem item) {
		// Rounds up to whole 1024-byte blocks. For example, 2049 bytes gives 3 blocks and an empty
		// file gives 0.
		item.setTotalblock((int) ((item.getFileLength() + 1023) / 1024));
		Message msg = new Message();
		// Message 118 carries the file name to the handler before the transfer begins.
		msg.what = 118;
		msg.obj = item.getFileName();
		mHandler.sendMessage(msg);
		if (MainActivity.connectionType == 0) {
			// Only the UDP uploader is kept for the join at the top of the loop; the TCP request
			// thread is not stored.
			uploader = new UploadThread(mDatagramSocket, InitActivity.mPc_ip,
					InitActivity.mPc_port, mHandler);
			uploader.start();
		} else {
			new LookAndOthers(79, "").start();
		}
	}
}
