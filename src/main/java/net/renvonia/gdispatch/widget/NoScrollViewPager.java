package net.renvonia.gdispatch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.renvonia.gdispatch.utils.CustomViewPager;

/**
 * The tab pages' pager: a CustomViewPager (swiping off), which also leaves drags to the page's own views
 * (e.g. the map), so pages change only from the tabs.
 */
public class NoScrollViewPager extends CustomViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canPageScroll && super.onInterceptTouchEvent(ev);
	}
}
