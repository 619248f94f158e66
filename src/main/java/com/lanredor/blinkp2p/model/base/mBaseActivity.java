/*
 * An activity base that holds one Toolbar and forwards title, hide and show calls to it. mToolbar
 * stays null until one of the three init methods runs, so those calls need an init first. Each
 * init replaces the previous toolbar.
 */
package com.lanredor.blinkp2p.model.base;

import android.app.Activity;
import android.os.Bundle;

import com.lanredor.blinkp2p.model.infaceter.OnDirPath;

/**
 * 基于baseactivity,添加ui控制类
 */
public class mBaseActivity extends Activity  implements OnDirPath{
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    /**
     * 设置title名称
     * @param title
     */
    public void setTitle(String title){
    	mToolbar.settitle(title);
    }
    
    public void setTitle(int ResourceId) {
        // Resolves the string resource, then goes through the same settitle call as the String
        // overload.
        mToolbar.settitle(getResources().getString(ResourceId));
    }
    
    
    /**
     * 把actionBar移除
     */
    public void actionhide(){
    	mToolbar.hide();
    }
    
    /***
     * 显示actionbar
     * 根据实际需求添加
     */
    public void actionshow(){
    	mToolbar.show();
    }

	/***
	 * 隐藏状态栏
	 */
	public void inithideStatuBar(){
		// Call this before setContentView, since HideStatuBar requests a window feature.
		mToolbar = new HideStatuBar();
		mToolbar.init(mBaseActivity.this);
	}
	
	/**
	 *  初始化菜单栏actionbar
	 */
	public void initBackToolbar(){
		mToolbar = new BackToolbar();
		mToolbar.init(mBaseActivity.this);
	}
	
	
	/***
	 * 初始化右边打开式menu栏actionbar
	 */
	public void initMenuToolbar(){
		mToolbar = new MenuToolbar();
		mToolbar.init(mBaseActivity.this);
	}

	@Override
	public void update() {

	}

	public void reconnect(){

	}
}
