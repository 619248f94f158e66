/*
 * Resets and updates the progress, speed and timestamp of TransportManagement's current task, then
 * notifies its observers.
 */
package com.lanredor.blinkp2p.model.values;

import android.util.Log;

import com.lanredor.blinkp2p.model.Queue.TransportManagement;

public class TransSportValues {
	/**
	 * 初始化传输状态
	 */
	public static void initdata() {
		TransportManagement.current_task.setPercentage("0%");
		TransportManagement.current_task.setCurrentTime();
		TransportManagement.current_task.setCurrentLength(0);
	}
	/**
	 * 更新传输状态
	 */
	public static void update(int blocks) {
		// blocks counts 1 KB blocks, so 300 gives 307200 bytes.
		long cur_len = (long) blocks * 1024;
		
		TransportManagement.current_task.setCurrentLength(cur_len);
		
		// The ratio is multiplied by 10000, truncated to int and divided by 100, which keeps two
		// truncated decimals: 307200 of 1024000 bytes gives 3000, so "30.0%".
		float percentage = (float) ((int) ((float) TransportManagement.current_task
				.getCurrentLength()
				/ (TransportManagement.current_task.getFileLength()) * 10000) / 100.00);
		Log.d("TranSport",
				"file len="+TransportManagement.current_task.getFileLength()+"TranSport cur_len"+cur_len);
		TransportManagement.current_task.setPercentage(percentage + "%");

		
		long time_interval = System.currentTimeMillis()
				- TransportManagement.current_task.getCurrentTime();
		Log.d("Transportvalues", "time=="+System.currentTimeMillis());
		// The speed numerator is fixed, so 500 ms since the last update gives 10240; the timestamp
		// moves only when some time has passed.
		if (time_interval != 0) {
			TransportManagement.current_task.setSpeed(5 * 1024* 1000
					/ time_interval);

 TransportManagement.current_task.setCurrentTime();

		}

		TransportManagement.getInstance().notifuObservers();

	}
}
