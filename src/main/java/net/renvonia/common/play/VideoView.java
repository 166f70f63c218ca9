package net.renvonia.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * One video window: draws the player's current frame stretched over the view, the channel title and, when enabled,
 * a focus frame. Taps, double taps and horizontal flings go to the bound player.
 */
public class VideoView extends View {

	interface VideoListener {
		void onClick(VideoView view);
		void onDbClick(VideoView view);
		void onMove(VideoView view, boolean left);
	}

	private int mIndex;
	private boolean mIsFocus = false;
	private boolean mDrawFocus = false;
	private volatile Bitmap mFrame;
	private volatile String mTitle = "";
	private VideoListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mRect = new Rect();
	private GestureDetector mDetector;

	public VideoView(Context context, int index) {
		super(context);
		init(index);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(0);
	}

	private void init(int index) {
		mIndex = index;
		setBackgroundColor(Color.BLACK);
		mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null) {
					mListener.onDbClick(VideoView.this);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || mListener == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) < getWidth() / 8f || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				mListener.onMove(VideoView.this, dx < 0);
				return true;
			}
		});
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIsFocus(boolean isFocus) {
		mIsFocus = isFocus;
		postInvalidate();
	}

	public void setDrawFocus(boolean drawFocus) {
		mDrawFocus = drawFocus;
	}

	void setVideoListener(VideoListener listener) {
		mListener = listener;
	}

	/** Any thread; null clears the window. */
	void setFrame(Bitmap frame) {
		mFrame = frame;
		postInvalidate();
	}

	void setTitle(String title) {
		mTitle = title == null ? "" : title;
		postInvalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (mListener != null) {
			mListener.onClick(this);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		Bitmap frame = mFrame;
		if (frame != null) {
			mRect.set(0, 0, w, h);
			canvas.drawBitmap(frame, null, mRect, mPaint);
		}
		if (!mTitle.isEmpty()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(Math.max(12, Math.min(28, h / 12)));
			canvas.drawText(mTitle, 8, 8 - mPaint.ascent(), mPaint);
		}
		if (mDrawFocus && mIsFocus) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(Color.rgb(0, 160, 233));
			canvas.drawRect(2, 2, w - 2, h - 2, mPaint);
		}
	}
}
