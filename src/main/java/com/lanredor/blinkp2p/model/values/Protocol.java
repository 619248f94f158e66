/*
 * Process-wide static fields for the logged-in user's id, password and login flags. They start
 * empty or false until set.
 */
package com.lanredor.blinkp2p.model.values;

/**
 * 登录用户的全局信息
 */
public class Protocol {
	public static String UID = "";
	public static String passwd = "";
	public static boolean isremeber = false;
	public static boolean autologin = false;
	/**
	 * 跳过打洞，直接走TCP中转
	 */
	public static boolean testTCP = false;
}
