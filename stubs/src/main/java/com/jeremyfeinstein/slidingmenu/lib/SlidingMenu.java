// Stand-in for SlidingMenu: a layer over the activity's content holding the menu panel on one side, shown by toggle().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View panel;
	private int mode = LEFT, offset;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutPanel();
	}

	public void setBehindOffset(int offset) {
		this.offset = offset;
		layoutPanel();
	}

	public void setFadeDegree(float degree) {
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		if (panel != null)
			removeView(panel);
		panel = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		if (panel.getBackground() == null)
			panel.setBackgroundColor(Color.WHITE);
		// Taps on the panel stay on it rather than reaching the content below.
		panel.setClickable(true);
		addView(panel);
		layoutPanel();
	}

	// The panel fills the layer on the mode's side, less the behind offset.
	private void layoutPanel() {
		if (panel == null)
			return;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT)
			lp.leftMargin = offset;
		else
			lp.rightMargin = offset;
		panel.setLayoutParams(lp);
	}

	public void setOnOpenListener(OnOpenListener l) {
		openListener = l;
	}

	public void setOnCloseListener(OnCloseListener l) {
		closeListener = l;
	}

	public void toggle() {
		boolean open = getVisibility() != VISIBLE;
		setVisibility(open ? VISIBLE : GONE);
		if (open && openListener != null)
			openListener.onOpen();
		else if (!open && closeListener != null)
			closeListener.onClose();
	}
}
