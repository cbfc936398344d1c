/*
 * Draws progress as a ring: a light grey full circle with an arc in the app's main colour laid
 * over it, starting at twelve o'clock and sweeping clockwise. setMax and setProgress only store
 * their value and invalidate, so onDraw rebuilds the ring from the current size and padding each
 * time.
 */
package com.zalnovex.speakenglish.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalnovex.speakenglish.R;

/**
 * Circular progress indicator: a grey track circle with the progress drawn as an arc from the
 * top, clockwise.
 */
public class CircularSeekBar extends View {
	private int max = 100, progress = 0;
	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public CircularSeekBar(Context context) {
		super(context);
		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Both strokes are 4 dp converted to pixels; at density 2.0 this gives 8 px.
		float stroke = 4 * getResources().getDisplayMetrics().density;
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(stroke);
		track.setColor(Color.LTGRAY);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(stroke);
		arc.setColor(getResources().getColor(R.color.main_color));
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
		super.onDraw(canvas);
		// The oval is inset by half the stroke width, so the stroke's outer edge stays inside the
		// padding instead of being clipped at the view's bounds.
		float half = track.getStrokeWidth() / 2;
		rect.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
				getHeight() - getPaddingBottom() - half);
		canvas.drawOval(rect, track);
		// Progress above max is capped at a full circle, and a max of zero or less draws no arc,
		// which also avoids dividing by zero; progress 25 of max 100 gives a 90 degree sweep,
		// ending at three o'clock.
		if (max > 0)
			canvas.drawArc(rect, -90, 360f * Math.min(progress, max) / max, false, arc);
	}
}
