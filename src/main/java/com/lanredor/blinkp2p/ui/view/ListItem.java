/*
 * Data for one transfer row: file path and name, task type and state codes, total and transferred
 * bytes, a percentage string, a timestamp, a speed and a block counter. Sizes and speed are turned
 * into text by getSize. The block counter is an AtomicInteger, so concurrent AddNum calls each
 * count.
 */
package com.lanredor.blinkp2p.ui.view;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 传输任务：taskType 5下载，6上传；state -1失败，1等待，2进行中，3完成
 */
public class ListItem {
	private String absolutePath;
	private String fileName;
	private int state;
	private int taskType;
	private long fileLength;
	private long currentLength;
	/**
	 * Starts at "0%" so a new row has text before any progress is set.
	 */
	private String percentage = "0%";
	private long currentTime;
	private long speed;
	private int totalblock;
	private AtomicInteger alreadblock = new AtomicInteger(0);

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	/**
	 * Takes no value: stores the current wall-clock time in milliseconds.
	 */
	public void setCurrentTime() {
		this.currentTime = System.currentTimeMillis();
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * Speed uses the size format, e.g. 2048 gives "2.0KB/s".
	 */
	public String getSpeedString() {
		return getSize(speed) + "/s";
	}

	public String getFileSize() {
		return getSize(fileLength);
	}

	/**
	 * Under 1024 gives whole bytes, e.g. 1023 gives "1023B"; 1536 gives "1.5KB"; 3145728 gives
	 * "3.0MB". The KB and MB cases use String.format's default locale, so the decimal mark follows
	 * the device locale.
	 */
	private static String getSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.1fKB", size / 1024f);
		}
		return String.format("%.1fMB", size / 1024f / 1024f);
	}

	public int getTotalblock() {
		return totalblock;
	}

	public void setTotalblock(int totalblock) {
		this.totalblock = totalblock;
	}

	/**
	 * Returns the field's own AtomicInteger, so callers see later AddNum and setZero changes.
	 */
	public AtomicInteger getAlreadblock() {
		return alreadblock;
	}

	public void AddNum() {
		alreadblock.getAndIncrement();
	}

	/**
	 * Resets in place, so a reference taken from getAlreadblock also reads 0.
	 */
	public void setZero() {
		alreadblock.set(0);
	}
}
