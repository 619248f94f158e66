/*
 * EditText subclass that only passes the XML constructor through.
 */
package com.lanredor.blinkp2p.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
