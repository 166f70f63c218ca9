package net.renvonia.gdispatch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List row with a main child and a menu child laid out past its right edge; swiping the row left reveals the
 * menu. OnSwipeItemTouchListener, added to the RecyclerView, drives the swipe and closes an open row when
 * another row is touched.
 */
public class SwipeItemLayout extends FrameLayout {

	public SwipeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int getMenuWidth() {
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 1) {
			View menu = getChildAt(1);
			menu.layout(getWidth(), 0, getWidth() + menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
	}

	public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
		private final int mTouchSlop;
		private SwipeItemLayout mItem, mOpenItem;
		private float mDownX, mDownY, mLastX;
		private boolean mDragging;

		public OnSwipeItemTouchListener(Context context) {
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mDragging = false;
				mDownX = mLastX = e.getX();
				mDownY = e.getY();
				View child = rv.findChildViewUnder(e.getX(), e.getY());
				mItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
				if (mOpenItem != null && mOpenItem != mItem) {
					mOpenItem.scrollTo(0, 0);
					mOpenItem = null;
					return true;
				}
			} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mItem != null) {
				float dx = Math.abs(e.getX() - mDownX);
				if (dx > mTouchSlop && dx > Math.abs(e.getY() - mDownY)) {
					mDragging = true;
					mLastX = e.getX();
					rv.getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			if (!mDragging) {
				return;
			}
			int action = e.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE) {
				int x = mItem.getScrollX() + (int) (mLastX - e.getX());
				mItem.scrollTo(Math.max(0, Math.min(x, mItem.getMenuWidth())), 0);
				mLastX = e.getX();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				boolean open = mItem.getScrollX() > mItem.getMenuWidth() / 2;
				mItem.scrollTo(open ? mItem.getMenuWidth() : 0, 0);
				mOpenItem = open ? mItem : null;
				mDragging = false;
			}
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
	}
}
