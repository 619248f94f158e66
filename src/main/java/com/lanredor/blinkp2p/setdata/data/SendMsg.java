/*
 * Builds fixed-size request buffers whose first byte is the message type.
 */
package com.lanredor.blinkp2p.setdata.data;

import java.io.UnsupportedEncodingException;

/**
 * 组装发送的消息
 */
public class SendMsg {

	/**
	 * 意见反馈：类型10，联系方式从4开始（64字节），内容从68开始（256字节），UTF-8
	 */
	public static byte[] sendMsgFeedback(String contacts, String text)
			throws UnsupportedEncodingException {
		byte[] msg = new byte[4 + 64 + 256];
		// Bytes 1 to 3 and any unused bytes in the two text fields stay zero.
		msg[0] = 10;
		byte[] b = contacts.getBytes("UTF-8");
		System.arraycopy(b, 0, msg, 4, b.length);
		b = text.getBytes("UTF-8");
		System.arraycopy(b, 0, msg, 68, b.length);
		return msg;
	}

	/**
	 * TCP请求下一块的消息头
	 */
	public static byte[] sendMsgDownloadSmall() {
		return new byte[] { 71, 0, 0, 0 };
	}
}
