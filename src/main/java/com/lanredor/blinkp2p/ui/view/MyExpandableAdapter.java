/*
 * Shows transfer tasks in an expandable list with two groups. Group 0 holds items whose task type
 * is 5 and group 1 holds all others. The constructor and setLists both split the source list into
 * down_lists and up_lists, and every count, child lookup and row binding reads those two lists.
 * Child rows reuse the shared ViewHolder, and setListItem then overlays state-specific text and
 * visibility. Each row's delete icon opens a confirmation dialog that deletes the file, removes
 * the item through Util, reloads from TransportManagement and redraws.
 */
package com.lanredor.blinkp2p.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.util.Mime;
import com.lanredor.blinkp2p.model.util.UIHelper;
import com.lanredor.blinkp2p.model.util.Util;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import java.io.File;
import java.util.LinkedList;

public class MyExpandableAdapter extends BaseExpandableListAdapter {
	private LinkedList<ListItem> lists;
	private LinkedList<ListItem> down_lists;
	private LinkedList<ListItem> up_lists = new LinkedList<ListItem>();
	private Context context;
	/**
	 * Two labels read from string resources; their count fixes the group count at 2.
	 */
	private String[] group;
	private Handler myHandler;
	private boolean isEditState;

	public MyExpandableAdapter(Context context, LinkedList<ListItem> lists,
			Handler myHandler) {
		this.context = context;
		this.lists = lists;
		down_lists = new LinkedList<ListItem>();
		up_lists = new LinkedList<ListItem>();
		this.myHandler = myHandler;
		// Type 5 goes to group 0 and any other type to group 1; each list keeps the source order.
		for (int i = 0; i < lists.size(); i++) {
			ListItem item = lists.get(i);
			if (item.getTaskType() == 5) {
				down_lists.add(item);
			} else {
				up_lists.add(item);
			}
		}
		group = new String[] { context.getResources().getString(R.string.download_list),
				context.getResources().getString(R.string.upload_list) };
	}

	@Override
	public int getGroupCount() {
		return group.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group index other than 0 maps to the upload list.
		return (groupPosition == 0) ? down_lists.size() : up_lists.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (groupPosition == 0) ? down_lists.get(childPosition) : up_lists
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh header is built on every call and convertView is not reused.
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		int taskCount = 0;
		if (groupPosition == 0) {
			taskCount = down_lists.size();
		} else {
			taskCount = up_lists.size();
		}
		TextView textView = getTextView();
		// With three items in the group, the header reads "label(3)".
		textView.setText(getGroup(groupPosition).toString() + "(" + taskCount
				+ ")");
		textView.setTextColor(Color.BLUE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 20, 30, 40);
		textView.setLayoutParams(lp);
		ll.addView(textView);
		return ll;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		LG.i(this.getClass(), "childposition==" + childPosition);

		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.list_download_item, null);
			holder = new ViewHolder();
			holder.file_name = (TextView) view.findViewById(R.id.movie_name_item);
			// This cast needs the layout's progress bar to be a ProgressBarDeterminate.
			holder.download_progressBar = (ProgressBarDeterminate) view.findViewById(R.id.download_progressBar);
			holder.current_progress = (TextView) view.findViewById(R.id.current_progress);

			holder.file_size = (TextView) view.findViewById(R.id.movie_file_size);

			holder.speed = (TextView) view.findViewById(R.id.current_speed);

			holder.file_image = (ImageView) view.findViewById(R.id.movie_headimage);

			holder.delete_btn = (ImageView) view.findViewById(R.id.delete_task);

			holder.file_state = (TextView) view.findViewById(R.id.tv_taskstate);
			view.setTag(holder);

		}
		ListItem download, upload;
		if (groupPosition == 0) {
			download = down_lists.get(childPosition);
			if (download != null) {
				// Max and progress are raw byte lengths cast to int, so lengths above
				// Integer.MAX_VALUE wrap.
				holder.download_progressBar.setMax((int) download.getFileLength());
				holder.download_progressBar.setProgress((int) download.getCurrentLength());
				holder.file_size.setText(download.getFileSize());
				holder.file_name.setText(download.getFileName());
				holder.file_image.setImageResource(Mime.getFileIconId(download.getFileName()));
				holder.speed.setText(download.getSpeedString());
				holder.current_progress.setText(download.getPercentage());
				holder.delete_btn.setVisibility(View.VISIBLE);
				// The final true makes the listener read from down_lists when clicked.
				holder.delete_btn.setOnClickListener(new MyOnClick(holder,
						true, childPosition, true));
				// Default state text: setListItem replaces it for states -1, 0 and 1 and hides it
				// for 2. For state 3 and unknown states it remains.
				holder.file_state.setText(R.string.wait);
				setListItem(holder, download);

			} else {
				LG.i(this.getClass(), "download is null");
			}
		} else {
			upload = up_lists.get(childPosition);
			if (upload != null) {
				holder.download_progressBar.setMax((int) upload.getFileLength());
				holder.download_progressBar.setProgress((int) upload.getCurrentLength());
				// State 3 forces the bar to full, whatever the current length.
				if (upload.getState() == 3) {
					holder.download_progressBar.setProgress
						((int) upload.getFileLength());
				}
				holder.file_size.setText(upload.getFileSize());
				holder.file_name.setText(upload.getFileName());
				holder.file_image.setImageResource(Mime.getFileIconId(upload.getFileName()));
				holder.speed.setText(upload.getSpeedString());
				holder.current_progress.setText(upload.getPercentage());
				holder.delete_btn.setVisibility(View.VISIBLE);
				holder.delete_btn.setOnClickListener(new MyOnClick(holder,
						true, childPosition, false));
				setListItem(holder, upload);
			}
		}
		return view;
	}

	/**
	 * Applies per-state display after the common fields are bound. State -1 shows the fair string,
	 * 0 and 1 show the wait string, 2 hides the delete icon and the state text, and 3 fills the
	 * bar. The state text is made visible first so a row recycled from state 2 shows it again;
	 * both callers set the delete icon visible before this call.
	 */
	private void setListItem(ViewHolder holder, ListItem d) {
		int state = d.getState();
		LG.i("run", "dname==" + d.getFileName() + "+state" + state);
		holder.file_state.setVisibility(View.VISIBLE);
		switch (state) {
		case -1:
			holder.file_state.setVisibility(View.VISIBLE);
			holder.file_state.setText(R.string.fair);
			break;
		case 0:
			holder.file_state.setText(R.string.wait);
			break;
		case 1:
			holder.file_state.setText(R.string.wait);
			break;
		case 2:
			holder.delete_btn.setVisibility(View.INVISIBLE);
			holder.file_state.setVisibility(View.INVISIBLE);
			break;
		case 3:
			holder.download_progressBar.setProgress((int)d.getFileLength());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a 64px-high header text with a left padding of 36. getGroupView then replaces these
	 * layout params with WRAP_CONTENT ones, so the 64 height is not kept.
	 */
	private TextView getTextView() {
		android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 64);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		// 设置文本在控件中的位置
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(36, 0, 0, 0);
		// 设置文本字体大小
		textView.setTextSize(20);

		return textView;
	}

	/**
	 * Rebuilds both group lists from scratch but does not redraw; callers follow with
	 * notifyDataSetChanged, as the delete dialog does.
	 */
	public void setLists(LinkedList<ListItem> lists) {
		this.lists = lists;
		down_lists = new LinkedList<ListItem>();
		up_lists = new LinkedList<ListItem>();
		for (int i = 0; i < lists.size(); i++) {
			ListItem item = lists.get(i);
			if (item.getTaskType() == 5) {
				down_lists.add(item);
			} else {
				up_lists.add(item);
			}
		}

	}

	/**
	 * Looks up its item at click time from the list chosen by isDownload, using the child position
	 * captured when the row was bound.
	 */
	class MyOnClick implements View.OnClickListener {
		private ViewHolder holder;
		private ListItem listItem;
		private int position;
		private boolean isDownload;

		public MyOnClick(ViewHolder holder, boolean isDelete, int position,
				boolean isDownload) {
			this.holder = holder;
			this.position = position;
			this.isDownload = isDownload;

		}

		@Override
		public void onClick(View v) {
			if (isDownload) {
				listItem = down_lists.get(position);
			} else {
				listItem = up_lists.get(position);
			}
			LG.i(this.getClass(), "onClick------------------------------------------");
			// The negative button, labelled yes, performs the delete; the positive one, labelled
			// no, only dismisses the dialog.
			new android.app.AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(R.string.delete_file))
					.setMessage(context.getResources().getString(R.string.delete_currenttask))
					.setNegativeButton(
							context.getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// An item in state 2 is refused with a toast and left
									// untouched.
									if (listItem.getState() == 2) {
										UIHelper.ToastMessageNetError(context,"不能删除正在进行的任务。");
									} else {
										// Order: delete the file on disk if it exists, remove the
										// item through Util, reload the lists from
										// TransportManagement, redraw, then show the success
										// toast.
										File f = new File(listItem.
												getAbsolutePath());
										if (f.exists()) {
											f.delete();
										}
										Util.removeQueueItem(listItem);
										Util.removeListItem(listItem);
										// Rebuilding from the manager's list picks up the removal;
										// without notifyDataSetChanged the old rows would stay on
										// screen.
										setLists(TransportManagement.getInstance().getlinklist());
										notifyDataSetChanged();
										UIHelper.ToastSetSuccess(context,
												R.string.delete_succcess);
									}
								}
							}).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}

	}

	public boolean isEditState() {
		return isEditState;
	}

	public void setEditState(boolean newState) {
		this.isEditState = newState;
	}
}
