/*
 * An observer callback that receives a LinkedList of ListItem values on each update.
 */
package com.lanredor.blinkp2p.model.infaceter;

import com.lanredor.blinkp2p.ui.view.ListItem;

import java.util.LinkedList;

public interface TransObserver {
	//还有定义一个方法去更新数据

	public void update(LinkedList<ListItem> mtran_infos);

}
