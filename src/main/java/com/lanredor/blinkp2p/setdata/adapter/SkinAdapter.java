/*
 * Shows skin cells as adapter rows. Each row's background comes from an Item's back color and its
 * image from the Item's id color. The list is typed as Object, but getView casts every element to
 * Item, so only Item instances may be added. setChangeData swaps the list reference and redraws.
 */
package com.lanredor.blinkp2p.setdata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.model.datamodel.Item;

import java.util.ArrayList;

/**
 * 皮肤格子：背景为皮肤颜色，选中的显示标记
 */
public class SkinAdapter extends BaseAdapter {
	private ArrayList<Object> list;
	private Context context;

	public SkinAdapter(ArrayList<Object> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setChangeData(ArrayList<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row layout's params without
			// adding the row to the parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_skin, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A non-Item element throws ClassCastException here.
		Item item = (Item) list.get(position);
		holder.imageView.setBackgroundResource(item.getSkinBackColor());
		holder.imageView.setImageResource(item.getSkinIDColor());
		return convertView;
	}
}
