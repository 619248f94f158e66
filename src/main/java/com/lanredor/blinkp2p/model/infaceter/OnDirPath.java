package com.lanredor.blinkp2p.model.infaceter;

/**数据更新
 * UP
 * 使用方法：
 * 1.初始化UI线程（OnDirPath mOnDirPath1,CurrentThread mCurrentThread）
 * 2.只有一个项目引用
 * 3.数据更改后只需要掉mOnDirPath1.update()即可
 * 
 * 4.根据实际需求更改，比如需要多个项目同时进行，其他需要延迟等
 */
public interface  OnDirPath{
	/**
	 * 更新方式Inface
	 */
	public void update();
}
