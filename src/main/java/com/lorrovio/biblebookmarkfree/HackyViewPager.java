package com.lorrovio.biblebookmarkfree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that tells a listener when a page has been added, and that ignores the
 * IllegalArgumentException a zoomed PhotoView's multi-touch can raise while the pager intercepts.
 */
public class HackyViewPager extends ViewPager {

	/**
	 * Told the position (the chapter number) of each page the adapter adds.
	 */
	public static abstract class OnPageFinishUpdateListener {
		abstract void onPageFinishUpdate(int pChapterNumber);
	}

	private OnPageFinishUpdateListener onPageFinishUpdateListener;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageFinishUpdateListener(OnPageFinishUpdateListener listener) {
		onPageFinishUpdateListener = listener;
	}

	public void onPageAdded(int position) {
		if (onPageFinishUpdateListener != null) {
			onPageFinishUpdateListener.onPageFinishUpdate(position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
