package com.zalnovex.speakenglish.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that reports the direction of finger drags, and a helper that sizes a list to all of
 * its rows (for lists inside a ScrollView).
 */
public class MyListView extends ListView {
	private OnDetectScrollListener scrollListener;
	private float lastY;
	private int touchSlop;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDetectScrollListener(OnDetectScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Seen here rather than in onTouchEvent so moves still count while a row holds the touch or
	 * the list is already at its top. Finger down = onUpScrolling, finger up = onDownScrolling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && scrollListener != null) {
			float dy = ev.getY() - lastY;
			if (Math.abs(dy) > touchSlop) {
				lastY = ev.getY();
				if (dy > 0)
					scrollListener.onUpScrolling();
				else
					scrollListener.onDownScrolling();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Sets the list's height to the sum of all row heights plus the dividers, so it shows every
	 * row without scrolling itself.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int width = listView.getWidth();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		if (count > 1)
			height += listView.getDividerHeight() * (count - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
