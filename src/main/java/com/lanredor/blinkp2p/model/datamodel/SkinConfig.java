/*
 * The current skin lives in one shared instance: a position index plus color, select-color and
 * button resource ids, which Tools.getSkinConfig fills from that index. setSkinConfig replaces the
 * shared instance, so code holding the old reference keeps seeing the old values.
 */
package com.lanredor.blinkp2p.model.datamodel;

/**
 * 当前皮肤：position为Comment数组的下标，其余为资源id
 */
public class SkinConfig {
	private static SkinConfig mSkinConfig = new SkinConfig();

	private int position;
	private int color;
	private int selectColor;
	private int buttonColor;

	public static SkinConfig getInstance() {
		return mSkinConfig;
	}

	public static void setSkinConfig(SkinConfig skinConfig) {
		mSkinConfig = skinConfig;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
	}

	public int getButtonColor() {
		return buttonColor;
	}

	public void setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
	}
}
