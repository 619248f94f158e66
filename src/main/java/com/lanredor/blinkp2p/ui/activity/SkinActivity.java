/*
 * Skin picker: shows four colour swatches in a grid and marks the current one. A tap stores the
 * chosen position and its colours in SkinConfig and through Tools.WriteSkinConfig, then recolours
 * the status bar and action bar at once.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.Tool.Tools;
import com.lanredor.blinkp2p.model.Comment;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.datamodel.Item;
import com.lanredor.blinkp2p.model.datamodel.SkinConfig;
import com.lanredor.blinkp2p.setdata.adapter.SkinAdapter;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

public class SkinActivity extends mBaseActivity implements
		AdapterView.OnItemClickListener {

	private GridView skin_gridView = null;
	private SkinAdapter adapter = null;
	private ArrayList<Object> list = null;
	private SkinConfig skinConfig = null;

	private RelativeLayout activity_actionbarLinear = null;
	private LinearLayout mactionbarback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackToolbar();
		setContentView(R.layout.skin_main);
		skinConfig = SkinConfig.getInstance();

		setTitle(R.string.setting_skin);
		list = new ArrayList<Object>();
		skin_gridView = (GridView) findViewById(R.id.skin_gridView);

		// 获取与设置 数据相关的控件
		activity_actionbarLinear = (RelativeLayout) findViewById(R.id.activity_actionbarLinear);
		mactionbarback = (LinearLayout) findViewById(R.id.action_ll_back);

		setListView(skinConfig.getPosition());
		// 填充数据
		adapter = new SkinAdapter(list, this);
		skin_gridView.setAdapter(adapter);
		skin_gridView.setOnItemClickListener(this);
	}

	/**
	 * Wraps a swatch colour and a marker image; a colorID of 0 means no marker is shown.
	 */
	public Object getItem(int colorBack, int colorID) {
		Item item = new Item();
		item.setSkinBackColor(colorBack);
		item.setSkinIDColor(colorID);
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 数据更新
		setListView(position);
		adapter.setChangeData(list);

		// 设置更新到本地数据中
		skinConfig.setPosition(position);
		skinConfig.setColor(Comment.skinArray[position]);
		skinConfig.setSelectColor(Comment.skinselectArray[position]);
		skinConfig.setButtonColor(Comment.skinbutselectArray[position]);
		SkinConfig.setSkinConfig(skinConfig);
		Tools.WriteSkinConfig(SkinActivity.this, position);

		// 动态更新
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 自定义状态栏颜色显示
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(SkinConfig.getInstance()
				.getColor());

		activity_actionbarLinear.setBackgroundResource(SkinConfig.getInstance()
				.getColor());
		mactionbarback.setBackgroundResource(SkinConfig.getInstance().getColor());
	}

	/**
	 * Clears and refills the list with four swatches, and only the one at position gets the
	 * R.mipmap.skin marker, so a position outside 0–3 marks none of them.
	 */
	private void setListView(int position) {
		list.clear();
		for (int i = 0; i < 4; i++) {
			if (i == position) {
				list.add(getItem(Comment.skinArray[i], R.mipmap.skin));
			} else {
				list.add(getItem(Comment.skinArray[i], 0));
			}
		}
	}
}
