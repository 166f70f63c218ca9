package net.renvonia.gdispatch.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

/**
 * Surface for the CameraInterface preview: the camera runs while the surface exists. A tap focuses once
 * (when continuous focus is off) and fades the focus ring out at the tapped point.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private CameraInterface mCameraInterface;
	private ImageView mImageFocus;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void SetCameraInterface(CameraInterface cameraInterface) {
		mCameraInterface = cameraInterface;
	}

	public void setImageViewFocus(ImageView imageView) {
		mImageFocus = imageView;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCameraInterface != null) {
			mCameraInterface.setPreviewHolder(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCameraInterface != null) {
			mCameraInterface.setPreviewHolder(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mCameraInterface != null && mCameraInterface.focusOnce() && mImageFocus != null) {
				mImageFocus.setX(getLeft() + event.getX() - mImageFocus.getWidth() / 2f);
				mImageFocus.setY(getTop() + event.getY() - mImageFocus.getHeight() / 2f);
				mImageFocus.setAlpha(1f);
				mImageFocus.animate().alpha(0f).setDuration(1000).start();
			}
			performClick();
		}
		return true;
	}
}
