/*
 * A Toolbar variant that removes the title bar and makes the window fullscreen; its hide, show and
 * settitle do nothing.
 */
package com.lanredor.blinkp2p.model.base;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/***
 * toolbar类。。。可根据自己的实际需求添加减引用init相应的. 外加相应的引用图片资源文件
 * 对应相应的信息xml资源文件
 *
 */
public class HideStatuBar implements Toolbar {

	@Override
	public void init(Activity ac) {
		HideStatusBar(ac);
	}
	

	/**
	 * requestWindowFeature must run before the activity sets its content view, so init belongs
	 * before setContentView.
	 */
	private void HideStatusBar(Activity ac) {
		// 去除标题栏
		ac.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除状态栏
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = ac.getWindow();
		myWindow.setFlags(flag, flag);
	}

	@Override
	public void hide() {
		
	}
	@Override
	public void show() {
		
	}

	@Override
	public void settitle(String title) {
		
	}
}
