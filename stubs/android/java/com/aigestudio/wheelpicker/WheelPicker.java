/* Stand-in for AigeStudio's WheelPicker: a vertical wheel of text items, dragged or tapped to select. */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int textSize = 40, textColor = Color.GRAY, selectedTextColor = Color.BLACK;
    private int itemSpace = 20, visibleCount = 5, indicatorColor = Color.LTGRAY;
    private boolean cyclic, curved, indicator;
    private int selected;
    private float pos;
    private float downY, lastY;
    private boolean dragged;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List data) {
        this.data = data;
        setSelectedItemPosition(selected);
        requestLayout();
    }

    public void setItemTextSize(int size) {
        textSize = size;
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleCount = count;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        pos = selected;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        return textSize + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float width = 0;
        for (Object item : data) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        int w = (int) width + getPaddingLeft() + getPaddingRight();
        int h = itemHeight() * visibleCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int ih = itemHeight();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (indicator) {
            paint.setColor(indicatorColor);
            paint.setStrokeWidth(2);
            canvas.drawLine(0, cy - ih / 2f, getWidth(), cy - ih / 2f, paint);
            canvas.drawLine(0, cy + ih / 2f, getWidth(), cy + ih / 2f, paint);
        }
        int n = data.size();
        if (n == 0) {
            return;
        }
        int half = visibleCount / 2 + 1;
        int first = (int) Math.floor(pos) - half;
        for (int k = first; k <= first + 2 * half + 1; k++) {
            int index = cyclic ? ((k % n) + n) % n : k;
            float off = k - pos;
            if (index < 0 || index >= n || Math.abs(off) > half) {
                continue;
            }
            float scale = curved ? (float) Math.cos(off / half * Math.PI / 2) : 1f;
            paint.setTextSize(textSize * Math.max(scale, 0.3f));
            paint.setColor(Math.abs(off) < 0.5f ? selectedTextColor : textColor);
            float y = cy + off * ih - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(data.get(index)), cx, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = data.size();
        if (n == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragged = true;
                }
                pos -= (event.getY() - lastY) / itemHeight();
                if (!cyclic) {
                    pos = Math.max(0, Math.min(pos, n - 1));
                }
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = Math.round(pos);
                if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    target = Math.round(pos + (event.getY() - getHeight() / 2f) / itemHeight());
                }
                if (!cyclic) {
                    target = Math.max(0, Math.min(target, n - 1));
                }
                int old = selected;
                selected = ((target % n) + n) % n;
                pos = selected;
                invalidate();
                if (selected != old && listener != null) {
                    listener.onItemSelected(this, data.get(selected), selected);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
