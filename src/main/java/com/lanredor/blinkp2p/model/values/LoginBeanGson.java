/*
 * A saved login as a plain bean. toString serializes all five fields to JSON with Gson, using the
 * field names as keys, so renaming a field changes the JSON keys.
 */
package com.lanredor.blinkp2p.model.values;

import com.google.gson.Gson;

/**
 * 保存的登录账号
 */
public class LoginBeanGson {
	private String username;
	private String password;
	private long time;
	private boolean remeber;
	private boolean autologin;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isRemeber() {
		return remeber;
	}

	public void setRemeber(boolean remeber) {
		this.remeber = remeber;
	}

	public boolean isAutologin() {
		return autologin;
	}

	public void setAutologin(boolean autologin) {
		this.autologin = autologin;
	}

	@Override
	public String toString() {
		// A new Gson is built on every call; no serializer state is kept between calls.
		return new Gson().toJson(this);
	}
}
