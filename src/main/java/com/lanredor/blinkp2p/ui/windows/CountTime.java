/*
 * Timeout thread: waits up to 8 s on the shared lock, then sends what to the handler unless the
 * static ask flag was set meanwhile. The constructor clears ask, so every timer shares one flag.
 */
package com.lanredor.blinkp2p.ui.windows;

import android.os.Handler;

/**
 * TCP请求的超时：在时限内没有回复（ask仍为false）则发送what
 */
public class CountTime extends Thread {
	public static volatile boolean ask = false;
	public static Object CountTimeLock = new Object();
	private static final long TIMEOUT = 8000;

	private int what;
	private Handler handler;

	public CountTime(int what, Handler handler) {
		this.what = what;
		this.handler = handler;
		ask = false;
	}

	@Override
	public void run() {
		try {
			synchronized (CountTimeLock) {
				if (!ask) {
					CountTimeLock.wait(TIMEOUT);
				}
			}
		} catch (InterruptedException e) {
			return;
		}
		if (!ask) {
			handler.sendEmptyMessage(what);
		}
	}
}
