/*
 * Binds a list of name and type pairs to rows that each have an icon and a text, reusing rows
 * through a ViewHolder tag. setList keeps the caller's list object rather than a copy, then
 * refreshes the view. Type 2 draws the file icon and any other type draws the folder icon.
 */
package com.lanredor.blinkp2p.setdata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PC的文件列表：second为1或0是文件夹，2是文件
 */
public class FileListAdapter extends BaseAdapter {

	/**
	 * Holds two final values; this adapter reads first as the entry name and second as its type
	 * code.
	 */
	public static class Pair<A, B> {
		public final A first;
		public final B second;

		public Pair(A first, B second) {
			this.first = first;
			this.second = second;
		}
	}

	private Context context;
	private List<Pair<String, Integer>> list = new ArrayList<Pair<String, Integer>>();

	public FileListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The adapter keeps this exact list, so the caller must not change it afterwards without
	 * calling notifyDataSetChanged.
	 */
	public void setList(List<Pair<String, Integer>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Pair<String, Integer> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. The holder stored as its tag
		// saves the view lookups when the row is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_file, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Pair<String, Integer> item = list.get(position);
		holder.textView.setText(item.first);
		// second is unboxed here, so a null type would throw a NullPointerException.
		holder.imageView.setImageResource(item.second == 2 ? R.mipmap.file : R.mipmap.folder);
		return convertView;
	}
}
