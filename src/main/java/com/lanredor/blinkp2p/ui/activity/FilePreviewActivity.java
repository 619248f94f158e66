/*
 * Browses the PC's folders. look asks for the listing of mCurrentPath over UDP or TCP, and the
 * receiver thread feeds each entry into a ListHandler until message 14 swaps the collected entries
 * into the adapter. Clicking a folder descends and asks again, back climbs one level until "/",
 * and clicking a file queues a download. The register, listHandler and handler hooks let a
 * subclass reuse this flow with its own static handler and reply handler.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.getdata.sender.SendLookThread;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.util.Util;
import com.lanredor.blinkp2p.setdata.adapter.FileListAdapter;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览PC的文件夹，点击文件下载
 */
public class FilePreviewActivity extends mBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Static and reset to "/" in onCreate, so only one browser path is tracked at a time, and
	 * subclasses share it.
	 */
	public static String mCurrentPath = "/";
	public static ListHandler listviewhandler;

	private TextView mPath;
	private FileListAdapter adapter;

	/**
	 * 接收目录项：what 0/1文件夹，2文件，14结束
	 */
	public class ListHandler extends Handler {
		/**
		 * Entries collect here until message 14. A new list replaces it after each swap, so the
		 * adapter keeps the list it was given.
		 */
		public List<FileListAdapter.Pair<String, Integer>> newlist = new ArrayList<FileListAdapter.Pair<String, Integer>>();

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 14) {
				// An empty listing sends message 4 to the reply handler instead, leaving the old
				// entries and the path label as they were.
				if (newlist.isEmpty()) {
					handler().sendEmptyMessage(4);
				} else {
					adapter.setList(newlist);
					newlist = new ArrayList<FileListAdapter.Pair<String, Integer>>();
					mPath.setText(mCurrentPath);
				}
			} else {
				// The message code itself becomes the entry's type, so FileListAdapter can pick
				// the icon from it directly.
				newlist.add(new FileListAdapter.Pair<String, Integer>((String) msg.obj, msg.what));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackToolbar();
		setContentView(R.layout.activity_file_list);
		setTitle(R.string.browse);
		mPath = (TextView) findViewById(R.id.file_path);
		ListView list = (ListView) findViewById(R.id.file_list);
		adapter = new FileListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Must run before receiveTo and look, which read the registered handler; look clears its
		// list and would fail on null.
		register(new ListHandler());
		MainActivity.receiveTo(this, handler(), listHandler());
		mCurrentPath = "/";
		look();
	}

	protected void register(ListHandler handler) {
		listviewhandler = handler;
	}

	protected ListHandler listHandler() {
		return listviewhandler;
	}

	/**
	 * 接收PC回复的handler
	 */
	protected Handler handler() {
		return MainActivity.MainHandler;
	}

	@Override
	protected void onDestroy() {
		// Clearing the static field drops its reference to this activity's inner handler.
		register(null);
		super.onDestroy();
	}

	protected void look() {
		MyProgressDIalog.getInstance(this).init();
		MyProgressDIalog.showProgressDialog();
		// Clearing first drops entries left over from an earlier request that never got its
		// message 14.
		listHandler().newlist.clear();
		if (MainActivity.connectionType == 0) {
			new SendLookThread(InitActivity.mPc_ip, InitActivity.mPc_port,
					UdpSocket.getState(), mCurrentPath, handler()).start();
		} else {
			new LookAndOthers(5, mCurrentPath).start();
		}
	}

	protected static String child(String name) {
		// For example, "/" with "a" gives "/a", and "/a" with "b" gives "/a/b".
		return (mCurrentPath.endsWith("/") ? mCurrentPath : mCurrentPath + "/") + name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileListAdapter.Pair<String, Integer> item = adapter.getItem(position);
		if (item.second == 2) {
			openFile(item.first);
		} else {
			mCurrentPath = child(item.first);
			look();
		}
	}

	protected void openFile(String name) {
		// The download is added with 9 when nothing is queued and no task is in state 2; otherwise
		// it is added with 114.
		boolean idle = TransportManagement.getInstance().getQueue().isEmpty()
				&& (TransportManagement.current_task == null || TransportManagement.current_task.getState() != 2);
		TransportManagement.getInstance().getDownload().addFile(child(name), name, idle ? 9 : 114);
	}

	@Override
	public void onBackPressed() {
		if (mCurrentPath.equals("/")) {
			super.onBackPressed();
		} else {
			// For example, "/a/b" goes to "/a", and "/a" goes to "/".
			mCurrentPath = Util.backWard(mCurrentPath);
			look();
		}
	}
}
