/*
 * Small helpers shared across the app: a camera-feature check, skin and first-run flags kept in
 * one private preferences file, phone and email pattern checks, and the installed version name.
 * The saved skin position is an index into the parallel arrays in Comment, and those arrays fill
 * the shared SkinConfig instance.
 */
package com.lanredor.blinkp2p.Tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lanredor.blinkp2p.model.Comment;
import com.lanredor.blinkp2p.model.datamodel.SkinConfig;

public class Tools {
	/**
	 * The skin position and the first-run flag are both stored in this preferences file.
	 */
	private static final String PREF = "first_pref";

	public static boolean isCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * 读取保存的皮肤并设为当前皮肤
	 */
	public static SkinConfig getSkinConfig(Context context) {
		// If nothing was saved, position 0 (the first skin) is used. A saved position must be a
		// valid index into all three Comment arrays.
		int position = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getInt("skin", 0);
		SkinConfig skinConfig = SkinConfig.getInstance();
		skinConfig.setPosition(position);
		skinConfig.setColor(Comment.skinArray[position]);
		skinConfig.setSelectColor(Comment.skinselectArray[position]);
		skinConfig.setButtonColor(Comment.skinbutselectArray[position]);
		return skinConfig;
	}

	public static void WriteSkinConfig(Context context, int position) {
		// commit writes synchronously, so a getSkinConfig call made right after this reads the new
		// position.
		context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putInt("skin", position).commit();
	}

	public static boolean isMobile(String s) {
		// The whole string must match: a 1, then a digit from 3 to 9, then exactly nine more
		// digits, which is eleven digits in all.
		return s.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String s) {
		// The whole string must match, and the domain needs at least one dot after the at sign, so
		// "name@host" fails.
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 第一次调用返回true，之后返回false
	 */
	public static boolean isFirstRunApplication(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// The default of true makes a missing "guide" key count as the first run.
		boolean first = sp.getBoolean("guide", true);
		if (first) {
			sp.edit().putBoolean("guide", false).commit();
		}
		return first;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if the package manager can't find this package's info.
			return "";
		}
	}
}
