/*
 * Shows short toasts from either a string resource id or a plain text. The error pair and the
 * success pair run the same code. Toast.makeText needs a thread with a Looper, normally the UI
 * thread.
 */
package com.lanredor.blinkp2p.model.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class UIHelper {

	public static void ToastMessageNetError(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessageNetError(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastSetSuccess(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ToastSetSuccess(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
