package net.renvonia.gdispatch.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/** Stops a PagerGridLayoutManager's scroll on a page: a fling goes one page on, a drag settles on the nearest. */
public class PagerGridSnapHelper extends SnapHelper {

	@Override
	public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
		PagerGridLayoutManager lm = (PagerGridLayoutManager) layoutManager;
		int d = lm.getPosition(targetView) / lm.perPage() * lm.pageSize() - lm.offset();
		return lm.canScrollHorizontally() ? new int[]{d, 0} : new int[]{0, d};
	}

	@Override
	public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		PagerGridLayoutManager lm = (PagerGridLayoutManager) layoutManager;
		if (lm.getItemCount() == 0 || lm.pageSize() <= 0) {
			return null;
		}
		return lm.findViewByPosition((lm.offset() + lm.pageSize() / 2) / lm.pageSize() * lm.perPage());
	}

	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		PagerGridLayoutManager lm = (PagerGridLayoutManager) layoutManager;
		int size = lm.pageSize(), v = lm.canScrollHorizontally() ? velocityX : velocityY;
		if (lm.getItemCount() == 0 || size <= 0) {
			return RecyclerView.NO_POSITION;
		}
		int page = v > 0 ? lm.offset() / size + 1 : (lm.offset() + size - 1) / size - 1;
		return Math.max(0, Math.min(page, lm.pageCount() - 1)) * lm.perPage();
	}
}
