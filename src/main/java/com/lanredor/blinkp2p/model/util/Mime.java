/*
 * Returns the same generic file icon for every name; the name is ignored.
 */
package com.lanredor.blinkp2p.model.util;

import com.lanredor.blinkp2p.R;

/**
 * 文件图标
 */
public class Mime {

	public static int getFileIconId(String name) {
		return R.mipmap.file;
	}
}
