/*
 * Keeps one shared record of a PC's user name, system, CPU, memory and run time, parsed from a
 * reply string. Callers get the object from GetInstance and pass the reply to setinof, whose first
 * character picks a parser with fixed English labels or one with labels from string resources;
 * both write into the shared instance, which the getters then read.
 */
package com.lanredor.blinkp2p.model.values;

import android.content.Context;
import android.util.Log;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.util.Util;

public class PCINOF {
	private static PCINOF Instance = null;
	private String username;
	private String OS;
	private String CPU;
	private String Memory;
	private String time;
	private boolean isget = false;
	
	
	
	
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getOS() {
		LG.i(getClass(), "OS=="+OS);
		return OS;
	}
	public void setOS(String oS) {
		OS = oS;
	}
	public String getCPU() {
		return CPU;
	}
	public void setCPU(String cPU) {
		CPU = cPU;
	}
	public String getMemory() {
		return Memory;
	}
	public void setMemory(String memory) {
		Memory = memory;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Creates the one instance on first use; synchronized so that concurrent first calls cannot
	 * create two.
	 */
	public static synchronized PCINOF GetInstance() {
		if (Instance == null) {
			Instance = new PCINOF();
		}
		return Instance;
	}
	
	
	
	
	
	public boolean isIsget() {
		return isget;
	}
	public void setIsget(boolean isget) {
		this.isget = isget;
	}
	/**
	 * The reply must not be empty: a leading '1' selects the fixed-label format, any other
	 * character selects the resource-label format, and that first character is dropped before
	 * parsing.
	 */
	public void setinof(String res,Context context){
		if(res.charAt(0)=='1'){			
			setinofNew(res.substring(1), context);
			
		}else{
			setinofOld(res.substring(1), context);
		}
	}
	public void setinofNew(String res,Context context){
		try {
			Log.d("getstring", res);
			// Fields are written to the static instance, not this; an exception is only printed,
			// so the fields after the failing one keep their old values.
			Instance.username = Util.getStringChild(res, "username:", "\n");
			Instance.OS = Util.getStringChild(res, "system:", "\n");
			Instance.CPU = Util.getStringChild(res, "CPU freqcy:", "\n");
			Instance.Memory = Util.getStringChild(res, "physical storge:", "runtime:");
			Instance.time = Util.getStringChild(res, "runtime:", " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setinofOld(String res,Context context){
		try {
			Log.d("getstring", res);
			Instance.username = Util.getStringChild(res, context.getResources()
					.getString(R.string.pc_name), "\n");
			Instance.OS = Util.getStringChild(res, context.getResources()
					.getString(R.string.ing_os), "\n");
			Instance.CPU = Util.getStringChild(res, context.getResources()
					.getString(R.string.cpu), "\n");
			Instance.Memory = Util.getStringChild(res, context.getResources()
					.getString(R.string.memory), context.getResources().getString(
					R.string.runtime));
			Instance.time = Util.getStringChild(res, context.getResources()
					.getString(R.string.runtime), " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
