/* Stand-in for the AOSP camera widget RotateImageView: an ImageView that turns its drawable to an orientation. */
package com.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
    private static final float DEGREES_PER_MS = 0.27f;

    private float current;
    private int target;
    private long lastTime;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int degrees, boolean animate) {
        target = ((degrees % 360) + 360) % 360;
        if (animate) {
            lastTime = AnimationUtils.currentAnimationTimeMillis();
        } else {
            current = target;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current != target) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            float step = (now - lastTime) * DEGREES_PER_MS;
            lastTime = now;
            float diff = ((target - current) % 360 + 540) % 360 - 180;
            current = Math.abs(diff) <= step ? target : (current + Math.signum(diff) * step + 360) % 360;
            invalidate();
        }
        int saved = canvas.save();
        canvas.rotate(current, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
