/*
 * Keeps the app's login and storage settings in the private SharedPreferences file "first_pref",
 * through one lazily built instance whose Context comes from UdpSocket. SetLoginInfo copies stored
 * values into a cached LoginInfo, and GetLoginInfo returns that same object, so it holds defaults
 * until SetLoginInfo has run. Every write goes through one shared Editor and ends with a
 * synchronous commit. A user's password is kept under a key equal to the user name, "*p2puser"
 * holds the last user and "*p2pusers" holds the user list.
 */
package com.lanredor.blinkp2p.getdata.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.lanredor.blinkp2p.model.datamodel.LoginInfo;
import com.lanredor.blinkp2p.model.socket.UdpSocket;

import java.io.File;

public class LoginSharePrefences {
	private SharedPreferences mRef;
	private SharedPreferences.Editor mEditor;
	private static LoginSharePrefences mLoginSharePrefences=null;
	private LoginInfo mloginInfo;
	/**
	 * Lazy creation is guarded by the class lock, and UdpSocket.getContext() must already return a
	 * usable Context on the first call, or init fails.
	 */
	public synchronized static LoginSharePrefences GetLoginSharePrefences(){
		if(mLoginSharePrefences==null){
			Log.d("run", "start error");
			mLoginSharePrefences=new LoginSharePrefences();
			mLoginSharePrefences.init(UdpSocket.getContext());
		}
		return mLoginSharePrefences;
	}
	private void init(Context context){
		mRef=context.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		// A single Editor is reused by all write methods; each one commits, so pending puts from
		// one call never wait for another.
		mEditor=mRef.edit();
		mloginInfo=new LoginInfo();
	}
	public void SetLoginInfo(){
		// On a fresh install these give firstlogin true, a null autologin and a null user name.
		mloginInfo.setIsfirstlogin(mRef.getBoolean("firstlogin", true));
		mloginInfo.setautologin(mRef.getString("autologin", null));
		mloginInfo.setUsername(mRef.getString("*p2puser", null));
		if(mloginInfo.getautologin()!=null){
			// The autologin value is itself used as a key; its entry holds the password saved for
			// that user.
			mloginInfo.setUserpssswd(mRef.getString(mloginInfo.getautologin(), null));
			Log.d("run", "name"+mloginInfo.getautologin());
		}
	}
	public String readKey(String key){
		// A missing key yields the literal "error", not null, so callers must test for that
		// string.
		return mRef.getString(key, "error");
	}
	
	public boolean readfirst(){
		// "first" is a separate flag from the "firstlogin" key used by SetLoginInfo and
		// wirteLogininof.
		return mRef.getBoolean("first", true);
	}
	public void wirtefirst(){
		mEditor.putBoolean("first", false);
		mEditor.commit();
	}
	public void wirteinfo(){
		File filedir = new File(Environment.getExternalStorageDirectory()+"/B_LINK_P2P_files_down/");
    	if(!filedir.exists()){
    		filedir.mkdirs();
    	}
    	File picturedir = new File(Environment.getExternalStorageDirectory()+"/B_LINK_P2P_files_picture/");
     	if(!picturedir.exists()){
     		picturedir.mkdirs();
     	}
     		
		// Stores the two directory paths so other code can fetch them with readKey("downfile") or
		// readKey("picturefile").
		mEditor.putString("downfile", filedir.getPath());
		mEditor.putString("picturefile", picturedir.getPath());
		mEditor.commit();
	}
	public String getpasswd(String user){
		return mRef.getString(user, null);
	}
	public String getusers(){
		// Returns an empty string, not null, when no user list was ever saved.
		return mRef.getString("*p2pusers", "");
	}
	public String getuser(){
		return mRef.getString("*p2puser", null);
	}
	public LoginInfo GetLoginInfo(){
		return this.mloginInfo;
	}
	
	public  void wirteuser(String wirteinfo){
		mEditor.putString("*p2puser", wirteinfo);
		mEditor.commit();
	}
	

	public void wirtekey(String key,String vaules){
		mEditor.putString(key, vaules);
		mEditor.commit();
	}
	
	public Boolean getRUser(){
		return mRef.getBoolean("remeberpasswd", false);
	}
	/**
	 * 保存登录用户的信息：
	 * 1、保存最后一次登录的用户名----------保存key“*p2puser”
	 * 2、保存是否记住密码--------------------保存key=“remeberpasswd”，value=boolean值
	 * 3、记住密码时保存正在登录的用户-------保存key=用户名,values=密码
	 */
	public void wirteLogininof(LoginInfo loginInfo){
		// All puts below are buffered on the shared Editor and land together at the single commit
		// at the end; a later put to the same key overrides an earlier one.
		mEditor.putBoolean("firstlogin", false);
		
		mEditor.putString("autologin", loginInfo.getautologin());
		mEditor.putString("*p2puser", loginInfo.getUsername());
		mEditor.putString("*p2pusers",loginInfo.getUsers());
		if(loginInfo.getautologin()!=null){
			// If autologin equals the user name and remember-password is false, the put at the
			// else branch below overrides this one, so no password stays stored for that user.
			mEditor.putString(loginInfo.getautologin(),loginInfo.getUserpssswd());
		}
		mEditor.putBoolean("remeberpasswd",loginInfo.isIsremeberpasswd());
		if(loginInfo.isIsremeberpasswd()){
			mEditor.putString(loginInfo.getUsername(), loginInfo.getUserpssswd());
			Log.d("run", "name="+loginInfo.getUsername());
		}else{
			// Putting null into a SharedPreferences editor removes the key, which deletes any
			// password saved for this user.
			mEditor.putString(loginInfo.getUsername(), null);
		}
		mEditor.commit();
	}
	
	
}
