/*
 * A popup window built from the select_pic_popup layout. Its three buttons share the one click
 * listener the caller passes in, so that listener has to tell them apart by view id. The window
 * spans the full width, wraps its content height, takes focus and gets a translucent dark
 * background. The constructor only configures the window; the caller must show it.
 */
package com.lanredor.blinkp2p.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanredor.blinkp2p.R;

public class SelectPicPopupWindow extends PopupWindow {
	
	private View mMenuView;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	
	@SuppressWarnings("deprecation")
	public SelectPicPopupWindow(Activity context,View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater=(LayoutInflater)context
		   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root size params are ignored; the window's
		// width and height are set explicitly below instead.
		mMenuView = inflater.inflate(R.layout.select_pic_popup, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		   //设置SelectPicPopupWindow的View
		   this.setContentView(mMenuView);
		   //设置SelectPicPopupWindow弹出窗体的宽
		   this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		   //设置SelectPicPopupWindow弹出窗体的高
		   this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		   //设置SelectPicPopupWindow弹出窗体可点击
		   this.setFocusable(true);
		   //实例化一个ColorDrawable颜色为半透明
		   ColorDrawable dw = new ColorDrawable(0xb0000000);
		   //设置SelectPicPopupWindow弹出窗体的背景
		   this.setBackgroundDrawable(dw);
		
		}
}
