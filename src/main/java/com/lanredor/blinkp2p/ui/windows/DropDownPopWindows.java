/*
 * Popup list of saved account strings shown below an anchor view. initPopuWindow fills the list
 * through LoginSetData and creates the adapter and popup. It must run before popupWindwShowing,
 * dismiss or AdapterUpdate, which use them. A row tap, or a tap on the row's image, posts a
 * message carrying the row index to the handler. Removing an entry takes removedatasItem followed
 * by AdapterUpdate, because the adapter reads datas directly and redraws only when notified.
 */
package com.lanredor.blinkp2p.ui.windows;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;

import java.util.ArrayList;

/**
 * 保存的账号列表：点击一行发送what 1（selIndex），删除发送what 2（delIndex）
 */
public class DropDownPopWindows {
	private Activity activity;
	private Handler handler;
	private int width;
	private PopupWindow popupWindow;
	/**
	 * initDatas fills this list, and the adapter reads it with no copy.
	 */
	private ArrayList<String> datas = new ArrayList<String>();
	private BaseAdapter adapter;

	public DropDownPopWindows(Activity activity, Handler handler, int width) {
		this.activity = activity;
		this.handler = handler;
		this.width = width;
	}

	public void initPopuWindow(EditText user, EditText passwd) {
		LoginSetData.getIntance().initDatas(user, passwd, datas);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return datas.size();
			}

			@Override
			public Object getItem(int position) {
				return datas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh row view is inflated on every call; convertView is not reused.
				View view = View.inflate(activity, R.layout.item_account, null);
				((TextView) view.findViewById(R.id.item_text)).setText(datas.get(position));
				// The index sent is the position this row view was built for.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send(1, "selIndex", position);
					}
				});
				view.findViewById(R.id.item_image).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send(2, "delIndex", position);
					}
				});
				return view;
			}
		};
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		// The fourth argument makes the popup focusable; with outside touches enabled below, a tap
		// outside it closes it.
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
	}

	private void send(int what, String key, int index) {
		// The index travels in a Bundle under selIndex for what 1 or delIndex for what 2, so the
		// receiver reads the key that matches what.
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt(key, index);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void popupWindwShowing(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public String getdatas(int index) {
		return datas.get(index);
	}

	public void removedatasItem(int index) {
		datas.remove(index);
	}

	public void AdapterUpdate() {
		adapter.notifyDataSetChanged();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
