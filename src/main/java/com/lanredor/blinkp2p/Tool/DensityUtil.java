/*
 * Reads the screen height in pixels and resizes a view by changing the height in its current
 * layout params.
 */
package com.lanredor.blinkp2p.Tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DensityUtil {

	/**
	 * 屏幕高度（像素）
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void setHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The view must already have layout params, because this object is changed in place and
		// then set back on the view.
		lp.height = height;
		view.setLayoutParams(lp);
	}
}
