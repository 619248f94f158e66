/*
 * A support-library Fragment whose onCreate only calls the superclass, so it builds no view of its
 * own.
 */
package com.lanredor.blinkp2p.ui.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class QuitStartFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
