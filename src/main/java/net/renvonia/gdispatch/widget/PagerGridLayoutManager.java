package net.renvonia.gdispatch.widget;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in pages of rows x columns cells, the pages side by side (HORIZONTAL) or stacked (VERTICAL),
 * and scrolls between them. Each cell is the width / columns; its height is height / rows, or the item's own
 * height when the view wraps its content. PagerGridSnapHelper stops the scroll on a page.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
		implements RecyclerView.SmoothScroller.ScrollVectorProvider {
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	private final int mRows, mColumns;
	private int mOrientation, mOffset;

	public PagerGridLayoutManager(int rows, int columns, int orientation) {
		mRows = rows;
		mColumns = columns;
		mOrientation = orientation;
	}

	public void setOrientationType(int orientation) {
		if (mOrientation == orientation) {
			return;
		}
		mOrientation = orientation;
		mOffset = 0;
		requestLayout();
	}

	int perPage() {
		return mRows * mColumns;
	}

	int pageCount() {
		return (getItemCount() + perPage() - 1) / perPage();
	}

	int offset() {
		return mOffset;
	}

	int pageSize() {
		return mOrientation == HORIZONTAL ? getWidth() - getPaddingLeft() - getPaddingRight()
				: getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int maxOffset() {
		return Math.max(0, (pageCount() - 1) * pageSize());
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}

	@Override
	public boolean canScrollHorizontally() {
		return mOrientation == HORIZONTAL;
	}

	@Override
	public boolean canScrollVertically() {
		return mOrientation == VERTICAL;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		mOffset = Math.min(mOffset, maxOffset());
		fill(recycler);
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return scrollBy(dx, recycler);
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return scrollBy(dy, recycler);
	}

	@Override
	public void scrollToPosition(int position) {
		mOffset = Math.min(position / perPage() * pageSize(), maxOffset());
		requestLayout();
	}

	@Override
	public PointF computeScrollVectorForPosition(int targetPosition) {
		int d = Integer.signum(targetPosition / perPage() * pageSize() - mOffset);
		return mOrientation == HORIZONTAL ? new PointF(d, 0) : new PointF(0, d);
	}

	private int scrollBy(int d, RecyclerView.Recycler recycler) {
		int offset = Math.max(0, Math.min(mOffset + d, maxOffset()));
		d = offset - mOffset;
		mOffset = offset;
		fill(recycler);
		return d;
	}

	/** Lays out the items of the pages in view and recycles the rest. */
	private void fill(RecyclerView.Recycler recycler) {
		detachAndScrapAttachedViews(recycler);
		int page = pageSize(), left = getPaddingLeft(), top = getPaddingTop();
		int w = (getWidth() - left - getPaddingRight()) / mColumns;
		int h = getHeightMode() == View.MeasureSpec.EXACTLY ? (getHeight() - top - getPaddingBottom()) / mRows : 0;
		for (int i = 0; i < getItemCount(); i++) {
			int start = i / perPage() * page - mOffset;
			if (start >= page || start + page <= 0) {
				continue;
			}
			View v = recycler.getViewForPosition(i);
			addView(v);
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, h > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
			int ch = v.getMeasuredHeight();
			int x = left + i % mColumns * w + (mOrientation == HORIZONTAL ? start : 0);
			int y = top + i % perPage() / mColumns * ch + (mOrientation == VERTICAL ? start : 0);
			layoutDecorated(v, x, y, x + w, y + ch);
		}
		while (!recycler.getScrapList().isEmpty()) {
			recycler.recycleView(recycler.getScrapList().get(0).itemView);
		}
	}
}
