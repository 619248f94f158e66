/*
 * Holds one list row's text and image views for an adapter to reuse.
 */
package com.lanredor.blinkp2p.setdata.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 适配器布局控件变量类
 */
class ViewHolder {
	TextView textView;
	ImageView imageView;
}
