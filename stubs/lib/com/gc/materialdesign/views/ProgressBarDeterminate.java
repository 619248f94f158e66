package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the material-design library's determinate progress bar (not served by any
 * registry): a grey track with the done part drawn in blue.
 */
public class ProgressBarDeterminate extends View {
	private int max = 100;
	private int progress = 0;
	private Paint paint = new Paint();

	public ProgressBarDeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.rgb(25, 118, 210));
		float done = max > 0 ? Math.min(1f, (float) progress / max) : 1f;
		canvas.drawRect(0, 0, getWidth() * done, getHeight(), paint);
	}
}
