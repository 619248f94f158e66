/*
 * A plain holder for login details: user name, password, the remember-password and first-login
 * flags, an auto-login string and a users string, plus string key constants. Nothing here reads or
 * writes storage. Values start as null or false until a setter runs.
 */
package com.lanredor.blinkp2p.model.datamodel;

import android.util.Log;

/**
 * 本用于存储登录注册的相关信息，比如密码，用户名
 */
public class LoginInfo {
	
	//设置默认的信息
		public final static String USER="*p2puser";
		public final static String USERS="*p2pusers";
		public final static String PASSWD="passwd";
		public final static String REMEBERPW="remeberpasswd";
		public final static String AUTOLOGIN="autologin";
		public static final String FirstLogin="firstlogin";
		private String username;
		private String userpssswd;
		private boolean isfirstlogin;
		/**
		 * Kept as a String, unlike the boolean flags, so any text value can be stored.
		 */
		private String autologin;
		public boolean isIsremeberpasswd() {
			return Isremeberpasswd;
		}

		public void setIsremeberpasswd(boolean isremeberpasswd) {
			Isremeberpasswd = isremeberpasswd;
		}

		/**
		 * Declared after its accessors; it is read through isIsremeberpasswd and written through
		 * setIsremeberpasswd.
		 */
		private boolean Isremeberpasswd;
		private String users;
		
		public String getUsers() {
			return users;
		}

		public void setUsers(String users) {
			this.users = users;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			Log.d("run", "set username=="+username);
			this.username = username;
		}

		public String getUserpssswd() {
			return userpssswd;
		}

		public void setUserpssswd(String userpssswd) {
			this.userpssswd = userpssswd;
		}
		
		public boolean isIsfirstlogin() {
			return isfirstlogin;
		}

		public void setIsfirstlogin(boolean isfirstlogin) {
			this.isfirstlogin = isfirstlogin;
		}

		public String getautologin() {
			return autologin;
		}

		public void setautologin(String autologin) {
			this.autologin = autologin;
		}
		

}
