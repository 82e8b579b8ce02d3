/*
 * ViewPager with swiping switched off until setScanScroll(true) is called: while the flag is
 * false, which is the default, touches are neither intercepted nor handled, so pages change only
 * through setCurrentItem.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSrcollViewPager extends ViewPager {
	private boolean scanScroll = false;

	public NoSrcollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scanScroll) {
			return super.onTouchEvent(ev);
		} else {
			// Returning false leaves the touch to other views instead of moving the pager.
			return false;
		}
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scanScroll) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}
}
