/*
 * Wraps Android logging so that the e, i and w calls print only while isDebug is true, tagging
 * each line with the class's simple name. It also has helpers that turn byte arrays into text or
 * hex, and those log unconditionally.
 */
package com.lanredor.blinkp2p.model.LG;

import android.util.Log;

public class LG {
	public static boolean isDebug = true; // 是否打印日志
	public static void e(Class<? extends Object> clazz, String msg) {
		if (isDebug)
			Log.e(clazz.getSimpleName(), "" + msg);
	}
	public static void i(Class<? extends Object> clazz, String msg) {
		if (isDebug)
			Log.i(clazz.getSimpleName(), "" + msg);
	}
	public static void i(String clazz, String msg) {
		if (isDebug)
			Log.i(clazz, "" + msg);
	}
	public static void w(Class<? extends Object> clazz, String msg) {
		if (isDebug)
			Log.w(clazz.getSimpleName(), "" + msg);
	}
	public static String  InputByte(byte[] msg,int len){
		char c;
		String res="";
		for(int i=0;i<len;i++){
			c=(char)msg[i];
			Log.d("run", "char =="+msg[i]);
			res+=c;
		}
		return res;
	}
	public static String  GetByteValues(byte[] msg,int len){
		String lens;
		String res="";
		for(int i=0;i<len;i++){
			// Masking with 0xff turns -1 into 255, which prints "ff"; 0x0A prints "a" and is
			// padded to "0a", and each value is followed by a space, including the last.
			lens = Integer.toHexString(msg[i] & 0xff);
			if(lens.length()>=2){
				res+=lens+" ";	
			}else{
				res+="0"+lens+" ";
			}
		}
		return res;
	}
	public static void ByteValues(byte[] b){
		Log.d("run--", "byteValues-----");
		for(int i=0;i<b.length;i++){
			Log.d("run--", " "+b[i]);
		}
	}
}
