/*
 * Holds one skin cell's two resource ids: SkinAdapter sets the first as the cell's background and
 * the second as its image.
 */
package com.lanredor.blinkp2p.model.datamodel;

/**
 * 皮肤格子：背景颜色和选中标记
 */
public class Item {
	private int skinBackColor;
	private int skinIDColor;

	public int getSkinBackColor() {
		return skinBackColor;
	}

	public void setSkinBackColor(int skinBackColor) {
		this.skinBackColor = skinBackColor;
	}

	public int getSkinIDColor() {
		return skinIDColor;
	}

	public void setSkinIDColor(int skinIDColor) {
		this.skinIDColor = skinIDColor;
	}
}
