/*
 * Draws a divider drawable beneath each child of a RecyclerView, spanning the list's width inside
 * its left and right padding. It draws in onDrawOver, so the line sits on top of item content.
 */
package net.renvonia.gdispatch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.renvonia.gdispatch.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
 
    private Drawable mDivider;
 
    public SimpleDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }
 
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        //获取RecyclerView的子view的个数，并通过循环实现为每个子view都绘制其分隔线
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
 
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
           
            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; e.g. bottom 200, margin 8 and height 2 give bounds from 208 to
            // 210.
            int top = child.getBottom() + params.bottomMargin;
            //bottom 为 top 加上分隔线的高度
            int bottom = top + mDivider.getIntrinsicHeight();
 
            //分隔线的绘制区域
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
