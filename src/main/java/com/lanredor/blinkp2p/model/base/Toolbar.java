/*
 * The contract for the bar controllers that mBaseActivity creates; init must come before the other
 * three methods.
 */
package com.lanredor.blinkp2p.model.base;

import android.app.Activity;

/***
 * toolbar类。。。可根据自己的实际需求添加减引用init相应的. 外加相应的引用图片资源文件
 * 对应相应的信息xml资源文件
 */
public interface Toolbar {
	public void init(Activity ac);

	public void hide();

	public void show();

	public void settitle(String title);
}
