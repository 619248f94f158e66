/*
 * Installs the same custom action bar layout as BackToolbar but adds no click handling and sets no
 * title. hide and show work only after init has stored the action bar.
 */
package com.lanredor.blinkp2p.model.base;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanredor.blinkp2p.R;

public class MenuToolbar implements Toolbar{
	private ActionBar mActionbar;
	private LinearLayout mactionbarback;
	private ImageView mImageViewActionMenu;

	public void init(Activity ac) {
		mActionbar = ac.getActionBar();
		mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionbar.setCustomView(R.layout.activity_main_actionbar);
		// Found inside the custom view that was set just above.
		mactionbarback=(LinearLayout) ac.findViewById(R.id.action_ll_back);
	}
	

	public void hide() {
		mActionbar.hide();
	}

	public void show() {
		mActionbar.show();
	}

	@Override
	public void settitle(String title) {
		
	}

}
