/*
 * The four skin resources are kept as parallel arrays with one shared index. For example, index 0
 * gives blue's color, its dark color and its button drawable.
 */
package com.lanredor.blinkp2p.model;

import com.lanredor.blinkp2p.R;

/**
 * 四种皮肤的资源
 */
public class Comment {
	public static int[] skinArray = { R.color.skin_blue, R.color.skin_green,
			R.color.skin_red, R.color.skin_purple };
	public static int[] skinselectArray = { R.color.skin_blue_dark,
			R.color.skin_green_dark, R.color.skin_red_dark,
			R.color.skin_purple_dark };
	public static int[] skinbutselectArray = { R.drawable.button_blue,
			R.drawable.button_green, R.drawable.button_red,
			R.drawable.button_purple };
	/**
	 * This is the same array object as skinbutselectArray, so a change through either name shows
	 * in both.
	 */
	public static int[] skinScanselectArray = skinbutselectArray;
}
