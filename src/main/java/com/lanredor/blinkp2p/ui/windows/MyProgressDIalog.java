/*
 * One wait dialog kept in static state and shared by all screens. getInstance rebinds the
 * singleton when given a different context. init dismisses any showing dialog and builds a new
 * non-cancellable one, so showProgressDialog, setOnDismissListener and setmsg need init first. The
 * success and timeout helpers both close the wait dialog and show a one-button alert with the
 * given message.
 */
package com.lanredor.blinkp2p.ui.windows;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanredor.blinkp2p.R;

/**
 * 等待对话框，同一时间只有一个
 */
public class MyProgressDIalog {
	private static MyProgressDIalog mInstance;
	private static ProgressDialog mProgress;
	private Context context;

	/**
	 * The constructor registers itself as the singleton, which is why getInstance can discard the
	 * new object.
	 */
	public MyProgressDIalog(Context context) {
		this.context = context;
		mInstance = this;
	}

	public static MyProgressDIalog getInstance(Context context) {
		// A null context returns the current instance unchanged, which is null if none was made
		// yet.
		if (context != null && (mInstance == null || mInstance.context != context)) {
			new MyProgressDIalog(context);
		}
		return mInstance;
	}

	public void init() {
		dissmissProgress();
		mProgress = new ProgressDialog(context);
		mProgress.setMessage(context.getString(R.string.wait));
		mProgress.setCancelable(false);
	}

	public static void showProgressDialog() {
		mProgress.show();
	}

	public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mProgress.setOnDismissListener(listener);
	}

	public void setmsg(int resId) {
		mProgress.setMessage(context.getString(resId));
	}

	public static void dissmissProgress() {
		// Does nothing when no dialog exists yet or it is hidden, so callers need not check first.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	public static void CreateNolmalDialog(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.yes, null).show();
	}

	public static void setDialogSuccess(Context context, int resId) {
		dissmissProgress();
		CreateNolmalDialog(context, "", context.getString(resId));
	}

	public static void seetDialogTimeOver(int resId, Context context) {
		dissmissProgress();
		CreateNolmalDialog(context, "", context.getString(resId));
	}
}
