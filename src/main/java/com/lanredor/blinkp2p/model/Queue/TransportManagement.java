/*
 * Acts as the single shared hub for transfer tasks. It holds the pending queue and the parallel
 * item list that Download and Upload fill, the Download and Upload instances it creates, and one
 * observer. onDestry clears both collections and drops the observer, while onReconect clears them
 * and tells the observer about the now-empty list. A new Download is built on every initDownload
 * call, but Upload is built only once.
 */
package com.lanredor.blinkp2p.model.Queue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.lanredor.blinkp2p.model.infaceter.TranSubject;
import com.lanredor.blinkp2p.model.infaceter.TransObserver;
import com.lanredor.blinkp2p.ui.Handle.MainHandler;
import com.lanredor.blinkp2p.ui.view.ListItem;

import java.util.LinkedList;
import java.util.Queue;

public class TransportManagement implements TranSubject {
	public static ListItem current_task;
	public static Object currentLock = new Object();
	private Download mDownload;
	private Upload mUpload;
	private Queue<ListItem> taskQueue = new LinkedList<ListItem>();
	private LinkedList<ListItem> tasklinklist = new LinkedList<ListItem>();
	private TransObserver mObserver;
	/**
	 * Producers notify on this lock right after adding an item, so consumers can wait on it for
	 * new work.
	 */
	public static Object enqueueLock = new Object(); // 队列锁
	private boolean IssendHead = false;

	private static class TransportManagmentHolder {
		/**
		 * The nested holder class is initialized only on the first getInstance call, and JVM class
		 * initialization makes that creation happen exactly once.
		 */
		static final TransportManagement INSTANCE = new TransportManagement();
	}

	public Queue<ListItem> getQueue() {
		return taskQueue;
	}

	public LinkedList<ListItem> getlinklist() {
		return tasklinklist;
	}

	public void onDestry() {
		getInstance().getlinklist().clear();
		getInstance().getQueue().clear();
		getInstance().removeObserver();
	}

	public void onReconect() {
		getInstance().getlinklist().clear();
		getInstance().getQueue().clear();
		// The observer gets the same list instance, which is empty at this point.
		getInstance().notifuObservers();
	}

	public static TransportManagement getInstance() {
		return TransportManagmentHolder.INSTANCE;
	}

	public Upload getUpload() {
		return mUpload;
	}

	public Download getDownload() {
		return mDownload;
	}

	public void initDownload(MainHandler mHandler, ListView mListview, Context context) {
		// Each call replaces the previous Download; its receive thread is started only if not
		// already alive.
		this.mDownload = new Download(mHandler, mListview, context);
		mDownload.TransportMeth();
	}

	public void sendHeadThread(MainHandler mHandler) {
		// Sets the flag on the first call; later calls leave it true, and the handler argument is
		// not read.
		if (!IssendHead) {
			IssendHead = true;
		}
	}

	public void sendHeadThread(MainHandler mHandler, Activity as) {
		if (!IssendHead) {
			IssendHead = true;
		}
	}

	public void initUpload(MainHandler khandler, Activity ac) {
		// Repeat calls keep the first Upload along with the handler and Activity it was built
		// with.
		if (mUpload == null) {
			sendHeadThread(khandler);
			mUpload = new Upload(khandler, ac);
			mUpload.TransportMeth();
		}
	}
	@Override
	public void registerObserver(TransObserver o) {
		// Only one observer is kept; registering another replaces it.
		mObserver=o;
		
	}
	@Override
	public void removeObserver() {
		mObserver=null;
	}
	@Override
	public void notifuObservers() {
		if(mObserver!=null){
			mObserver.update(this.getlinklist());
		}
	}

}
