/*
 * A FrameLayout subclass whose constructors only forward to the matching FrameLayout constructors,
 * so it can be created in code or inflated from XML.
 */
package com.lanredor.blinkp2p.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DropEditText extends FrameLayout {
    public DropEditText(Context context) {
        super(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21 on.
     */
    public DropEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DropEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DropEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
