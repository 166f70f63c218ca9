package net.renvonia.gdispatch.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Puts the given spaces (pixels) around every item. */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
	private final int mLeft, mTop, mRight, mBottom;

	public RecyclerViewSpacesItemDecoration(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(mLeft, mTop, mRight, mBottom);
	}
}
