/*
 * Keeps remembered login accounts under one preference key and puts them back into login form
 * fields. SaveLoginInof, removeUser and readList write and read that key as a JSON list of
 * LoginBeanGson, but the very first save stores one bean's toString instead, so each reader tries
 * the list form first and falls back to a single object. A readKey result of "error" is taken to
 * mean nothing has been stored yet. getuserogin and checkusersame use a separate dash-joined user
 * string, and the class itself is a lazily created singleton.
 */
package com.lanredor.blinkp2p.setdata.loginsetdata;

import android.util.Log;
import android.widget.EditText;

import com.lanredor.blinkp2p.getdata.sharedPreferences.LoginSharePrefences;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.datamodel.LoginInfo;
import com.lanredor.blinkp2p.model.util.SortComparator;
import com.lanredor.blinkp2p.model.values.LoginBeanGson;
import com.lanredor.blinkp2p.ui.view.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginSetData {

	public final static String LOGINDATA = "logindata";

	private LoginInfo mloLoginInfo;

	private static LoginSetData mLoginSetData = null;

	/**
	 * Synchronized so that two threads calling this at the same moment cannot each create their
	 * own instance.
	 */
	public synchronized static LoginSetData getIntance() {
		if (mLoginSetData == null) {
			mLoginSetData = new LoginSetData();
		}
		return mLoginSetData;
	}

	public String getRememberPasswd(String user) {
		return LoginSharePrefences.GetLoginSharePrefences().getpasswd(user);
	}

	/**
	 * Splits the dash-joined names into one map per name, keyed "*p2puser" and "passwd", and looks
	 * up each password separately; String.split drops trailing empty pieces, so "a-b-" gives two
	 * entries, while an empty stored string still gives one entry with an empty name.
	 */
	public ArrayList<Map<String, Object>> getuserogin() {
		ArrayList<Map<String, Object>> list = new ArrayList();

		String users = LoginSharePrefences.GetLoginSharePrefences().getusers();
		Log.d("run", "getuserogin user===" + users);
		String[] user = users.split("-");
		for (int i = 0; i < user.length; i++) {
			Log.d("run", "userinfo user===" + user[i]);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("*p2puser", user[i]);
			map.put("passwd", LoginSharePrefences.GetLoginSharePrefences().getpasswd(user[i]));
			list.add(map);
		}

		return list;
	}

	/**
	 * Updates the entry with the same username or appends a new one, stamps the current time,
	 * sorts with SortComparator and writes the list back as JSON; readers that take index 0 show
	 * whichever entry that sort puts first.
	 */
	public void SaveLoginInof(String user, String passwd, boolean autologin,
							  boolean remeberpw) {
		String userlist = LoginSharePrefences.GetLoginSharePrefences().readKey(LOGINDATA);
		if (!userlist.equals("error")) {
			Gson g = new Gson();
			ArrayList<LoginBeanGson> arraylist = readList(g, userlist);

			// Stays true only when no stored entry matched, so saving an existing name never adds
			// a second entry for it.
			boolean iswirte = true;
			for (LoginBeanGson t : arraylist) {
				if (t.getUsername().equals(user)) {
					t.setPassword(passwd);
					t.setTime(System.currentTimeMillis());
					t.setRemeber(remeberpw);
					t.setAutologin(autologin);
					iswirte = false;
					break;
				}
			}
			if (iswirte) {
				LoginBeanGson t = new LoginBeanGson();

				t.setUsername(user);
				t.setPassword(passwd);
				t.setTime(System.currentTimeMillis());
				t.setRemeber(remeberpw);
				t.setAutologin(autologin);
				arraylist.add(t);
			}
			SortComparator<LoginBeanGson> cmp = new SortComparator<LoginBeanGson>();
			Collections.sort(arraylist, cmp);

			LoginSharePrefences.GetLoginSharePrefences().wirtekey(LOGINDATA, g.toJson(arraylist));

		} else {
			// First save: the bean's toString is stored as it is, and readers parse it back
			// through their single-object fallback.
			LoginBeanGson t = new LoginBeanGson();

			t.setUsername(user);
			t.setPassword(passwd);
			t.setTime(System.currentTimeMillis());
			t.setRemeber(remeberpw);
			t.setAutologin(autologin);
			LoginSharePrefences.GetLoginSharePrefences().wirtekey(LOGINDATA, t.toString());
		}
	}

	// The accounts are stored as a JSON list, or as one object while only one was ever saved.
	private static ArrayList<LoginBeanGson> readList(Gson g, String userlist) {
		// Parsing a single object as a list throws, and the catch wraps the one object in a new
		// list so that callers can add to or remove from it and rewrite it as a list.
		try {
			return g.fromJson(userlist, new TypeToken<List<LoginBeanGson>>() {
			}.getType());
		} catch (Exception e) {
			ArrayList<LoginBeanGson> arraylist = new ArrayList<LoginBeanGson>();
			arraylist.add(g.fromJson(userlist, LoginBeanGson.class));
			return arraylist;
		}
	}

	/**
	 * Returns the first stored entry or the single stored object. Example: a stored "[]" gives an
	 * empty list, get(0) throws, parsing "[]" as one object throws too, and the outer catch leaves
	 * null.
	 */
	public LoginBeanGson getLoginAttr() {
		LoginBeanGson loginBeanGson = null;
		String userlist = LoginSharePrefences.GetLoginSharePrefences().readKey(LOGINDATA);
		if (!userlist.equals("error")) {
			Gson g = new Gson();
			LG.i(getClass(), "list length=" + userlist.length());
			try {
				try {
					List<LoginBeanGson> list = g.fromJson(userlist, new TypeToken<List<LoginBeanGson>>() {
					}.getType());
					loginBeanGson = list.get(0);
				} catch (Exception e) {
					loginBeanGson = g.fromJson(userlist, LoginBeanGson.class);
				}
			} catch (Throwable t) {

			}
		}
		return loginBeanGson;
	}

	/**
	 * An empty list leaves the field unchanged; unlike in getLoginAttr, a failure of the
	 * single-object parse here is not caught.
	 */
	public void setusername(ClearEditText muser) {
		String userlist = LoginSharePrefences.GetLoginSharePrefences().readKey(LOGINDATA);
		if (!userlist.equals("error")) {
			Gson g = new Gson();
			LG.i(getClass(), "list length=" + userlist.length());
			try {
				List<LoginBeanGson> list = g.fromJson(userlist, new TypeToken<List<LoginBeanGson>>() {
				}.getType());
				if (list.size() != 0) {
					muser.setText(list.get(0).getUsername());
				}
			} catch (Exception e) {
				LoginBeanGson li = g.fromJson(userlist, LoginBeanGson.class);
				muser.setText(li.getUsername());
			}
		}
	}

	public void initDatas(EditText mclearedittext, EditText mEditTextPasswd, ArrayList<String> datas) {
		// Cleared first so that repeated calls do not pile up names; names are then added in
		// stored order.
		datas.clear();
		String userlist = LoginSharePrefences.GetLoginSharePrefences().readKey(LOGINDATA);
		if (!userlist.equals("error")) {
			Gson g = new Gson();
			Type lt = new TypeToken<List<LoginBeanGson>>() {
			}.getType();
			ArrayList<LoginBeanGson> arraylist;
			try {
				arraylist = g.fromJson(userlist, lt);
				for (int i = 0; i < arraylist.size(); i++) {
					LoginBeanGson t = arraylist.get(i);
					datas.add(t.getUsername());
				}
			} catch (Exception e) {
				LoginBeanGson li = g.fromJson(userlist, LoginBeanGson.class);
				datas.add(li.getUsername());
			}
		}
	}

	/**
	 * Removes only the first entry with that name and always rewrites the key as a JSON list, so a
	 * stored single object becomes a list here, and removing the last account stores "[]".
	 */
	public void removeUser(String name) {
		String userlist = LoginSharePrefences.GetLoginSharePrefences().readKey(LOGINDATA);
		Gson g = new Gson();
		ArrayList<LoginBeanGson> arraylist = readList(g, userlist);
		for (int i = 0; i < arraylist.size(); i++) {
			LoginBeanGson t = arraylist.get(i);
			if (t.getUsername().equals(name)) {
				arraylist.remove(i);
				break;
			}
		}
		LoginSharePrefences.GetLoginSharePrefences().wirtekey(LOGINDATA, g.toJson(arraylist));
	}

	/**
	 * An empty typed name or no matching entry leaves the password field unchanged; in the
	 * single-object fallback the password is filled in without comparing names.
	 */
	public void setPasswd(EditText mclearedittext, EditText mEditTextPasswd) {
		String name = mclearedittext.getText().toString();
		String userlist = LoginSharePrefences.GetLoginSharePrefences().readKey(LOGINDATA);
		if (!userlist.equals("error") && name.length() != 0) {
			Gson g = new Gson();
			Type lt = new TypeToken<List<LoginBeanGson>>() {
			}.getType();
			try {
				ArrayList<LoginBeanGson> arraylist = g.fromJson(userlist, lt);
				for (int i = 0; i < arraylist.size(); i++) {
					LoginBeanGson t = arraylist.get(i);
					if (t.getUsername().equals(name)) {
						mEditTextPasswd.setText(t.getPassword());
						return;
					}
				}
			} catch (Exception e) {
				LoginBeanGson li = g.fromJson(userlist, LoginBeanGson.class);
				mEditTextPasswd.setText(li.getPassword());
			}
		}
	}

	private void checkusersame(ArrayList<String> datas) {
		android.util.Log.d("run", "data size=" + datas.size());
		for (int i = 0; i < datas.size() - 1; i++) {
			for (int j = i + 1; j < datas.size(); j++) {
				android.util.Log.d("run", "i==" + datas.get(i) + "j===" + datas.get(j));
				if (datas.get(i).toString().equals(datas.get(j).toString())) {
					android.util.Log.d("run", "remove-----" + j);
					datas.remove(j);
					// Setting j back to i makes j++ recheck i+1, which now holds the element that
					// moved down. Example: [a,a,a] becomes [a,a] and then [a], which is joined as
					// "a-".
					j = i;
				}
			}
		}
		String newuser = "";
		for (int k = 0; k < datas.size(); k++) {
			newuser += datas.get(k).toString() + "-";
		}
		LoginSharePrefences.GetLoginSharePrefences().wirteuser("");
		android.util.Log.d("run", "newuser===" + newuser);
		LoginSharePrefences.GetLoginSharePrefences().wirteuser(newuser);
	}

	/**
	 * Static shortcut that saves through the singleton instance.
	 */
	public static void saveUserInfo(String username, String passwd, boolean autologin, boolean isrRemeber) {
		getIntance().SaveLoginInof(username, passwd, autologin, isrRemeber);
	}
}
