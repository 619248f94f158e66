/*
 * Sets the activity's action bar to a custom layout whose left area works as a back button, then
 * colours the status bar, the bar and the back area from the current skin. init must run before
 * hide, show or settitle, because it assigns the action bar and title view they use. On KitKat and
 * later the status bar is made translucent, and the tint colour sits behind it.
 */
package com.lanredor.blinkp2p.model.base;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.model.datamodel.SkinConfig;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BackToolbar implements Toolbar{
	private ActionBar mActionbar;
	private LinearLayout mactionbarback;
	private ImageView mImageViewActionMenu;
	private TextView title;
	private RelativeLayout activity_actionbarLinear=null;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init(final Activity ac) {
		// Requires a theme that provides an action bar; the calls that follow dereference the
		// returned bar directly.
		mActionbar = ac.getActionBar();
		mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionbar.setCustomView(R.layout.activity_main_actionbar);
		// The custom view has to be set first, because the back layout, menu image and title are
		// all looked up inside it.
		mactionbarback=(LinearLayout) ac.findViewById(R.id.action_ll_back);
		activity_actionbarLinear=(RelativeLayout) ac.findViewById(R.id.activity_actionbarLinear);
		mactionbarback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ac.onBackPressed();
			}
		});
		mImageViewActionMenu=(ImageView) ac.findViewById(R.id.action_imageview_menu);
		title=(TextView) ac.findViewById(R.id.action_title);
		// 右侧按钮隐藏
		showorgoneback(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true,ac);
        }
        // The status bar tint, the bar layout and the back area all take the same skin colour
        // resource, so they match.
        SystemBarTintManager tintManager = new SystemBarTintManager(ac);
        tintManager.setStatusBarTintEnabled(true);
        // 使用颜色资源
        tintManager.setStatusBarTintResource(SkinConfig.getInstance().getColor());
        activity_actionbarLinear.setBackgroundResource(SkinConfig.getInstance().getColor());
        mactionbarback.setBackgroundResource(SkinConfig.getInstance().getColor());
	}
	
	/***
	 * 沉浸式状态栏设置
	 * @param on
	 * @param ac
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)	private void setTranslucentStatus(boolean on,Activity ac) {
        // Sets or clears only the translucent-status bit and leaves other window flags as they
        // are, then reapplies the attributes so the window takes the change.
        Window win = ac.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	/**
	 * 设置右上角菜单开启关闭
	 */
	private void showorgoneback(boolean isshow){
		// Exactly one of the two views is visible: true shows the back area and removes the menu
		// image from layout, false does the reverse.
		if (isshow) {
			mactionbarback.setVisibility(View.VISIBLE);
			mImageViewActionMenu.setVisibility(View.GONE);
		}else{
			mImageViewActionMenu.setVisibility(View.VISIBLE);			
			mactionbarback.setVisibility(View.GONE);

		}
	}
	

	public void hide() {
		Log.d("run", "----------hide---------------");
		mActionbar.hide();
	}

	public void show() {
		mActionbar.show();
	}

	@Override
	public void settitle(String title) {
		// Works only after init has found the title view.
		this.title.setText(title);
	}

	
}
