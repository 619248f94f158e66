/*
 * Each byte enters the sum as a signed value, so 0x80 adds -128. len must not exceed the array
 * length.
 */
package com.lanredor.blinkp2p.model.util;

/**
 * 校验和：前len个字节相加，取低8位
 */
public class CheckSum {

	public static byte ckecksum(byte[] buf, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += buf[i];
		}
		return (byte) sum;
	}
}
