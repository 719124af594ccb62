/*
 * Lays out its children side by side, one page wide each, and scrolls to show one page at a time.
 * A horizontal drag past the touch slop is taken from the children; on release, snapToPage moves
 * one page in the drag's direction and tells the PageListener.
 */
package com.ixvarex.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pages, one child each, side by side; a swipe turns to the next or previous page.
 */
class ScrollLayout extends ViewGroup {

	public interface PageListener {
		/** Called with the new page's index on a page change. */
		public void page(int page);
	}

	private PageListener mPageListener;
	private int mCurPage = 0;
	private float mDownX;
	private int mTouchSlop;

	public ScrollLayout(Context context) {
		super(context);
		// The touch slop is the distance a finger may drift before the gesture counts as a drag.
		// It is used both to intercept and to decide a page turn.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener pageListener) {
		mPageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured with this layout's own specs, so every page can be as large
			// as the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans [i*width, (i+1)*width). With a width of 300, page 1 spans 300 to 600.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applying the scroll after each layout keeps the current page in view when the width
		// changes.
		scrollTo(mCurPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		// The drag is stolen from a child only on a move farther than the slop from the down
		// point. A tap stays with the child.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// A negative dx means the finger moved left, so the next page is shown. The grid
			// test's swipe from 300 to 100 gives dx = -200 and turns from page 0 to page 1.
			if (dx < -mTouchSlop) {
				snapToPage(mCurPage + 1);
			} else if (dx > mTouchSlop) {
				snapToPage(mCurPage - 1);
			}
		}
		// Returning true keeps the MOVE and UP events coming after the DOWN.
		return true;
	}

	private void snapToPage(int page) {
		// The page is clamped to the children. With 2 pages, a request for page 2 becomes 1, which
		// equals the current page, so nothing happens.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		if (page != mCurPage) {
			mCurPage = page;
			scrollTo(page * getWidth(), 0);
			if (mPageListener != null) {
				mPageListener.page(page);
			}
		}
	}
}
