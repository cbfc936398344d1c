/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager. setViewPager builds
 * one TextView per adapter page and registers the inner PageListener. That listener copies the
 * pager's page and scroll fraction into currentPosition and currentPositionOffset, scrolls the
 * strip so the tab is centred, redraws, and forwards each event to the delegate. onDraw reads the
 * same two fields to place the sliding indicator. setAllCaps and setShouldExpand only affect tabs
 * built by a later setViewPager call.
 */
package com.zalnovex.speakenglish.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab row for a ViewPager. Its only child is a LinearLayout of TextView tabs titled from the
 * adapter's getPageTitle; tapping a tab selects that page. An indicator is drawn under the
 * selected tab, an underline along the bottom and dividers between tabs. Page changes are passed
 * on to the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * The scroll view's single child. Tab i is child i and stands for pager page i; scrollToChild
	 * and onDraw rely on this match.
	 */
	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * A single instance for the strip's whole life, so setViewPager can remove it before adding it
	 * and it is never registered twice on the same pager.
	 */
	private final PageListener pageListener = new PageListener();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Page index the indicator starts from, and the fraction of the way toward the next page (from
	 * 0 up to but not including 1), as reported by onPageScrolled.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private boolean allCaps = true, shouldExpand = false;
	/**
	 * ARGB defaults: an opaque grey indicator, with the underline and dividers black at alpha 0x1A
	 * (26 of 255).
	 */
	private int indicatorColor = 0xFF666666, underlineColor = 0x1A000000, dividerColor = 0x1A000000;
	private final int indicatorHeight, underlineHeight, dividerWidth, dividerPadding, tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Filling the viewport stretches the container to the strip's width when the tabs are
		// narrower, which lets shouldExpand share that width out.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this line the indicator, underline and
		// dividers would never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(3);
		underlineHeight = dp(2);
		dividerWidth = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(16);
	}

	private int dp(int v) {
		// Converts dp to pixels and truncates any fraction; at density 3.0, dp(3) gives 9 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Removing the listener first means that calling setViewPager again on the same pager does
		// not deliver every callback twice.
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager must already have its adapter. The tabs reflect its page count at this moment
		// and are not rebuilt if the adapter changes later.
		for (int i = 0; i < adapter.getCount(); i++) {
			// A copy for each tab, so each click handler selects its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setAllCaps(allCaps);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// With shouldExpand, every tab gets zero width and weight 1, so all tabs share the
			// width equally. Otherwise each tab is as wide as its text plus 16 dp of padding on
			// each side.
			tabsContainer.addView(tab, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The offset is reset so that the indicator sits fully under the pager's current page
		// until the next scroll event.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		invalidate();
	}

	/**
	 * Holds only one delegate, so a later call replaces it; the strip's own listener stays
	 * registered on the pager either way.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null)
			return;
		// Centres the tab, shifted by the offset times its width. A tab at left 400 and width 200,
		// with offset 0.5 and a strip 600 wide, gives 400 + 100 - 200 = 300. HorizontalScrollView
		// clamps values that fall outside the content.
		scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0)
			return;
		int height = getHeight();

		// Indicator under the current tab, sliding toward the next one while scrolling.
		View tab = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		// The index was clamped just above, so a position past the last tab still draws under the
		// last one.
		float left = tab.getLeft(), right = tab.getRight();
		// Each edge moves toward the next tab's matching edge. With offset 0.25, a tab spanning 0
		// to 100 and a next tab spanning 100 to 300, the indicator spans 25 to 150.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);

		paint.setColor(underlineColor);
		// The underline spans the full container width, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		paint.setColor(dividerColor);
		// Draws count - 1 dividers, one at the right edge of each tab except the last, each inset
		// 12 dp from the top and bottom.
		for (int i = 0; i < count - 1; i++) {
			float x = tabsContainer.getChildAt(i).getRight();
			canvas.drawRect(x, dividerPadding, x + dividerWidth, height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// This fires repeatedly during a swipe, so the indicator and the scroll position
			// follow the finger.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (delegatePageListener != null)
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// Selecting a page snaps the indicator and the scroll position to that tab at once.
			currentPositionOffset = 0f;
			scrollToChild(position, 0);
			invalidate();
			if (delegatePageListener != null)
				delegatePageListener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Scroll state is only forwarded; nothing the strip draws depends on it.
			if (delegatePageListener != null)
				delegatePageListener.onPageScrollStateChanged(state);
		}
	}
}
