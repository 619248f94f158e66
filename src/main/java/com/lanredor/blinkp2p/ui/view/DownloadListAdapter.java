/*
 * Binds a LinkedList of ListItem to a ListView. The constructor makes itself the list's adapter,
 * and getView recycles rows through a ViewHolder stored as each row's tag, filling them from the
 * item's state, progress, size and name. The queue is held by reference, so the delete icon
 * removes entries from the caller's list directly and then calls notifyDataSetChanged. The
 * editable flag is read only while a row is bound, so setEditable takes effect on the next redraw.
 * Each row's button gets a MyOnClick that swaps its image according to the item's current state.
 */
package com.lanredor.blinkp2p.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;

import java.util.LinkedList;

public class DownloadListAdapter extends BaseAdapter {
	private LinkedList<ListItem> queue;
	private boolean editable;
	private ListView listView;
	private Context context;

	public DownloadListAdapter(LinkedList<ListItem> queue,
			ListView downloadListView, Context context, boolean isEditable) {
		super();
		this.queue = queue;
		this.listView = downloadListView;
		this.context = context;
		this.editable = isEditable;
		// setAdapter makes the ListView query this adapter at once, so queue must already be
		// non-null here.
		this.listView.setAdapter(this);
	}

	@Override
	public int getCount() {

		return queue.size();
	}

	@Override
	public Object getItem(int position) {
		return queue.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever an item is removed.
		return position;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById; it is attached with setTag
	 * when the row is first inflated.
	 */
	static class ViewHolder {
		TextView current_progress;
		ProgressBar download_progressBar;
		TextView file_size;
		ImageView file_image;
		TextView file_name;
		ImageView delete_btn;

		Button stop_download_btn;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItem d = queue.get(position);
		View view = null;
		ViewHolder holder;

		// Reuse path: the tag was set when this row was first inflated, below.
		if (convertView != null) {
			view = convertView;
			holder = (DownloadListAdapter.ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.list_download_item, null);
			holder = new DownloadListAdapter.ViewHolder();

			holder.current_progress = (TextView) view
					.findViewById(R.id.current_progress);
			holder.download_progressBar = (ProgressBar) view
					.findViewById(R.id.download_progressBar);
			holder.file_size = (TextView) view
					.findViewById(R.id.movie_file_size);
			holder.file_image = (ImageView) view
					.findViewById(R.id.movie_headimage);
			holder.file_name = (TextView) view
					.findViewById(R.id.movie_name_item);
			holder.delete_btn = (ImageView) view.findViewById(R.id.delete_task);
			holder.stop_download_btn = (Button) view.findViewById(R.id.stop_download_btn);

			view.setTag(holder);

		}
		if (d != null) {
			// Each case changes only the attributes it names, so on a recycled row everything else
			// carries over from its last binding. Case -1 alone leaves the percentage text
			// untouched, and states other than -1, 0, 2 and 3 change nothing.
			switch (d.getState()) {
			case -1:
				holder.stop_download_btn
						.setBackgroundResource(R.mipmap.button_bg_retry);
				holder.stop_download_btn.setTextColor(Color.parseColor("#333333"));
				break;
			case 0:

				holder.stop_download_btn
						.setBackgroundResource(R.mipmap.start);
				holder.stop_download_btn.setVisibility(View.VISIBLE);
				holder.stop_download_btn.setText("");
				holder.current_progress.setText(d.getPercentage());
				break;
			case 2:
				holder.stop_download_btn
						.setBackgroundResource(R.mipmap.stop);
				holder.stop_download_btn.setVisibility(View.VISIBLE);
				holder.stop_download_btn.setText("");
				holder.current_progress.setText(d.getPercentage());
				break;
			case 3:
				holder.stop_download_btn
						.setBackgroundResource(R.mipmap.start);
				holder.stop_download_btn.setVisibility(View.VISIBLE);
				holder.current_progress.setText(d.getPercentage());
				holder.stop_download_btn.setText("");
				break;
			default:
				break;
			}
			// The listener removes by the position captured at bind time, so the list must be
			// rebound before that index is reused. Any exception from an out-of-range index is
			// caught and ignored.
			if (editable) {
				holder.delete_btn.setVisibility(View.VISIBLE);
				holder.delete_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Log.d("run", "delete--------"
									+ queue.get(position).getFileName());
							queue.remove(position);
							notifyDataSetChanged();
						} catch (Exception e) {

						}
					}
				});
			} else {
				// A recycled row may still carry a delete listener from an editable binding, so it
				// is cleared here.
				holder.delete_btn.setOnClickListener(null);
				holder.delete_btn.setVisibility(View.GONE);
			}

			long count = d.getFileLength();
			long currentPress = d.getCurrentLength();
			holder.download_progressBar.setMax(100);
			// Multiplying before dividing keeps whole-number precision: 250 of 1000 bytes gives
			// 25000 / 1000 = 25. A file length of 0 throws ArithmeticException.
			holder.download_progressBar.setProgress((int) (currentPress * 100 / count));
			holder.file_size.setText(d.getFileSize());

			holder.file_name.setText(d.getFileName());
			// isDelete is passed as false, so a click always takes the image-swap branch.
			holder.stop_download_btn.setOnClickListener(new MyOnClick(holder,
					d, false, position));
		}
		return view;
	}

	/**
	 * On click, re-reads the item at the bound position and swaps the button image: state 0 shows
	 * the stop image and state 2 shows the start image. It changes only the image, not the item's
	 * state.
	 */
	class MyOnClick implements View.OnClickListener {
		private ViewHolder holder;
		private ListItem item;
		private boolean isDelete;
		private int position;

		public MyOnClick(ViewHolder holder, ListItem d,
			boolean isDelete, int position) {
			this.holder = holder;
			this.item = d;
			this.isDelete = isDelete;
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			// Guards against the queue having shrunk since this row was bound.
			if (position < queue.size()) {
				item = queue.get(position);
				if (!isDelete) {
					switch (item.getState()) {
					case 0:
						holder.stop_download_btn
								.setBackgroundResource(R.mipmap.stop);
						break;
					case 2:
						holder.stop_download_btn
								.setBackgroundResource(R.mipmap.start);
						break;
					default:
						break;
					}

				}
			}

		}

	}

	public LinkedList<ListItem> getQueue() {
		return queue;
	}

	public void setQueue(LinkedList<ListItem> queue) {
		this.queue = queue;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean isEditable) {
		this.editable = isEditable;
	}

}
