/*
 * A single callback that passes an int item index to the implementer.
 */
package com.lanredor.blinkp2p.model.infaceter;

/**
 * 根据自己实际的需求添加和接口修改
 * 本接口用于切换主界面信息
 * 每个Fragment都有
 */
public interface OnFragmentToActivity {

	public void OnFragmentToFragment(int currentitem);

}
