/*
 * Shows the guide layout. onEnter opens InitActivity and finishes this screen, so pressing back
 * does not return to the guide.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.model.base.mBaseActivity;

/**
 * 第一次运行时的引导页
 */
public class LeadActivity extends mBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inithideStatuBar();
		setContentView(R.layout.activity_lead);
	}

	public void onEnter(View v) {
		startActivity(new Intent(this, InitActivity.class));
		finish();
	}
}
