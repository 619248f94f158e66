/*
 * Helpers for strings, zero-padded byte buffers and paths, plus two calls that remove an item from
 * the shared TransportManagement lists.
 */
package com.lanredor.blinkp2p.model.util;

import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.ui.view.ListItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/**
	 * begin与其后第一个end之间的字符串
	 */
	public static String getStringChild(String src, String begin, String end) {
		// For example, src "a[b]c" with begin "[" and end "]" gives start 2, end 3, and returns
		// "b". The end is searched for only after the begin marker.
		int start = src.indexOf(begin) + begin.length();
		return src.substring(start, src.indexOf(end, start));
	}

	/**
	 * 第一个0字节的位置，没有则为长度
	 */
	public static int StringEnd(byte[] b) {
		int i = 0;
		while (i < b.length && b[i] != 0) {
			i++;
		}
		return i;
	}

	/**
	 * 最后一个非0字节的位置，全为0时为-1
	 */
	public static int lastNullIndex(byte[] b) {
		int i = b.length - 1;
		while (i >= 0 && b[i] == 0) {
			i--;
		}
		return i;
	}

	public static String getTrueName(String path) {
		// Keeps the text after the last slash or backslash, so "dir\sub/a.txt" gives "a.txt". With
		// neither separator the max is -1 and the whole path is returned.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public static void removeListItem(ListItem item) {
		TransportManagement.getInstance().getlinklist().remove(item);
	}

	public static void removeQueueItem(ListItem item) {
		TransportManagement.getInstance().getQueue().remove(item);
	}

	public static String getDateStr(long time) {
		// SimpleDateFormat built this way uses the device's default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 上一级目录："/a/b" 得到 "/a"，根目录 "/" 不变
	 */
	public static String backWard(String path) {
		int index = path.lastIndexOf('/');
		// "/a" has its slash at index 0 and so gives "/". A path with no slash gives -1 and also
		// maps to "/".
		return index <= 0 ? "/" : path.substring(0, index);
	}
}
