/*
 * intToByteArray, byteArrayToShort and byteArray2Long use little-endian order, while
 * byteArrayToInt reads its four bytes big-endian.
 */
package com.lanredor.blinkp2p.model.util;

/**
 * 字节与数字的转换：PC端按小端写数字，收到的int先倒序再交给byteArrayToInt
 */
public class DataConverter {

	public static byte[] intToByteArray(int v) {
		// For example, 0x01020304 gives {4, 3, 2, 1}, lowest byte first.
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static int byteArrayToInt(byte[] b) {
		return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
	}

	public static int byteArrayToShort(byte[] b, int offset) {
		// The result is unsigned, from 0 to 65535.
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
	}

	public static long byteArray2Long(byte[] b) {
		long v = 0;
		for (int i = 7; i >= 0; i--) {
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}
}
