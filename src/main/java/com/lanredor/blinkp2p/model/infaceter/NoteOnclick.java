/*
 * A single-method callback that hands the implementer one string value.
 */
package com.lanredor.blinkp2p.model.infaceter;

public interface NoteOnclick {
	/*
	 * 回调接口,参数为server修改的参数。。
	 */
	public void Onclick(String current);
}
