/*
 * A ViewPager whose swipe paging can be switched off. When paging is off, it does not intercept
 * touches meant for its children, and in its own onTouchEvent it consumes horizontal drags past
 * the paging touch slop instead of passing them to ViewPager for a page change.
 */
package net.renvonia.gdispatch.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    //触摸到最小的距离，就是指在触摸中，去掉抖动后剩余的移动距离。
    public int touchSlop = 0;
    /**
     * These hold the ACTION_DOWN point and are reset to 0 on up or cancel.
     */
    public float downX = 0, downY = 0;
    public boolean canPageScroll = false;//默认ViewPager不可以左右滑动

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paging touch slop comes from ViewConfiguration and is scaled for screen density.
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setCanPageScroll(boolean isCan) {
        canPageScroll = isCan;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off this returns false, so child views keep the whole gesture.
        return canPageScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    //注意重写不能随便更改返回值及方法中return后面的东西
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!canPageScroll) {
            boolean result = false;
            float eventX = ev.getX(), eventY;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    downX = 0;
                    downY = 0;
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = eventX;
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With touchSlop 16 and a down at (100,200), a move to (130,210) gives dx 30 >
                    // dy 10 and 30 ≥ 16, so it returns true without calling super; a move to
                    // (105,260) goes to super.
                    eventY = ev.getY();
                    //横向滑动超过最小距离时，直接消费事件，不交给ViewPager翻页
                    if (Math.abs(eventY - downY) < Math.abs(eventX - downX) &&
                            Math.abs(eventX - downX) >= touchSlop) {
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downX = 0;
                    downY = 0;
                    break;
                default:
                    break;
            }
            if (result) {
                return true;
            }
            return super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
