package net.renvonia.gdispatch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

/**
 * Like SimpleDividerItemDecoration, draws R.drawable.line_divider after every child (below it for VERTICAL,
 * right of it for HORIZONTAL), but not after the last item (the list's footer).
 */
public class CancleDividerItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable mDivider;
	private int mOrientation;

	public CancleDividerItemDecoration(Context context, int orientation) {
		mDivider = context.getResources().getDrawable(R.drawable.line_divider);
		mOrientation = orientation;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				int top = child.getBottom() + params.bottomMargin;
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + mDivider.getIntrinsicHeight());
			} else {
				int left = child.getRight() + params.rightMargin;
				mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(),
						parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}
}
