package net.renvonia.gdispatch.widget;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.IOException;
import java.util.List;

/**
 * android.hardware.Camera wrapper: opens the front or back camera at the supported preview size nearest the
 * hoped one and hands each NV21 frame to the listener. It previews on a CameraPreview's surface, or, through
 * createCameraView, on an off-screen texture (capture without a UI). The app's own use of the camera
 * (AppCreateCamera..AppReleaseCamera) takes the camera from the off-screen capture for that time.
 */
public class CameraInterface implements Camera.PreviewCallback {
	private static final Logger logger = LoggerFactory.getLogger();
	public static Context m_CamContext;

	public interface CameraListener {
		void initCameraPreview(int width, int height);
		void freeCameraPreview();
		void inputYv12Data(byte[] data, boolean isYuvFormat, int width, int height);
	}

	private CameraListener mListener;
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private SurfaceTexture mTexture;
	private int mHopeWidth = 640, mHopeHeight = 480, mWidth, mHeight;
	private boolean mVertical, mFront, mFlashOn, mAutoFocus = true;
	private boolean mWantPreview, mWantView, mAppUsing;

	public void setCameraListener(CameraListener listener) {
		mListener = listener;
	}

	public void setHopeResolution(int width, int height) {
		mHopeWidth = width;
		mHopeHeight = height;
	}

	public void setIsVertital(boolean vertical) {
		mVertical = vertical;
	}

	public void setAppCameraFrontBack(boolean front) {
		mFront = front;
	}

	public void setUsedFrontCamera(boolean front) {
		mFront = front;
	}

	public boolean isFrontCamera() {
		return mFront;
	}

	public boolean isFlashOff() {
		return !mFlashOn;
	}

	public boolean isAutoFocus() {
		return mAutoFocus;
	}

	public boolean IsVideoLiving() {
		return mCamera != null;
	}

	/** Opens and closes the camera once, so a missing permission or a busy camera shows early. */
	public void tryCameraPermission() {
		if (mCamera != null) {
			return;
		}
		try {
			Camera.open().release();
		} catch (RuntimeException e) {
			logger.debug("CameraInterface tryCameraPermission failed: " + e);
		}
	}

	public void AppCreateCamera() {
		mAppUsing = true;
		closeCamera();
	}

	public void AppReleaseCamera() {
		mAppUsing = false;
		if (mWantView) {
			openCamera();
		}
	}

	public boolean createCameraView() {
		mWantView = true;
		if (mTexture == null) {
			mTexture = new SurfaceTexture(0);
		}
		return !mAppUsing && openCamera();
	}

	public void releaseCameraView() {
		mWantView = false;
		closeCamera();
	}

	public void startCameraPreview() {
		mWantPreview = true;
		if (mHolder != null) {
			openCamera();
		}
	}

	public void stopCameraPreview() {
		mWantPreview = false;
		closeCamera();
	}

	/** Called by CameraPreview when its surface comes (holder) or goes (null). */
	void setPreviewHolder(SurfaceHolder holder) {
		mHolder = holder;
		if (holder == null) {
			closeCamera();
		} else if (mWantPreview) {
			openCamera();
		}
	}

	public void switchCamera() {
		mFront = !mFront;
		if (mCamera != null) {
			closeCamera();
			openCamera();
		}
	}

	public boolean switchFlash() {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters p = mCamera.getParameters();
		List<String> modes = p.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			return false;
		}
		mFlashOn = !mFlashOn;
		p.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(p);
		return true;
	}

	public void switchFocus() {
		mAutoFocus = !mAutoFocus;
		if (mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			setFocusMode(p);
			mCamera.setParameters(p);
		}
	}

	/** Focuses once (tap to focus) when continuous focus is off; returns whether it did. */
	boolean focusOnce() {
		if (mCamera == null || mAutoFocus
				|| !Camera.Parameters.FOCUS_MODE_AUTO.equals(mCamera.getParameters().getFocusMode())) {
			return false;
		}
		mCamera.autoFocus(null);
		return true;
	}

	private void setFocusMode(Camera.Parameters p) {
		String mode = mAutoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO;
		List<String> modes = p.getSupportedFocusModes();
		if (modes != null && modes.contains(mode)) {
			p.setFocusMode(mode);
		}
	}

	private boolean openCamera() {
		if (mCamera != null) {
			return true;
		}
		int count = Camera.getNumberOfCameras(), id = 0;
		if (count == 0) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == mFront) {
				id = i;
				break;
			}
		}
		Camera.getCameraInfo(id, info);
		mFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		try {
			mCamera = Camera.open(id);
			Camera.Parameters p = mCamera.getParameters();
			Camera.Size best = null;
			for (Camera.Size s : p.getSupportedPreviewSizes()) {
				if (best == null || Math.abs(s.width - mHopeWidth) + Math.abs(s.height - mHopeHeight)
						< Math.abs(best.width - mHopeWidth) + Math.abs(best.height - mHopeHeight)) {
					best = s;
				}
			}
			mWidth = best.width;
			mHeight = best.height;
			p.setPreviewSize(mWidth, mHeight);
			p.setPreviewFormat(ImageFormat.NV21);
			setFocusMode(p);
			mCamera.setParameters(p);
			int degrees = mVertical ? 0 : 90;
			mCamera.setDisplayOrientation(mFront ? (360 - (info.orientation + degrees) % 360) % 360
					: (info.orientation - degrees + 360) % 360);
			if (mHolder != null) {
				mCamera.setPreviewDisplay(mHolder);
			} else {
				mCamera.setPreviewTexture(mTexture);
			}
			mCamera.addCallbackBuffer(new byte[mWidth * mHeight * 3 / 2]);
			mCamera.setPreviewCallbackWithBuffer(this);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			logger.debug("CameraInterface openCamera failed: " + e);
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
			return false;
		}
		mFlashOn = false;
		if (mListener != null) {
			mListener.initCameraPreview(mWidth, mHeight);
		}
		return true;
	}

	private void closeCamera() {
		if (mCamera == null) {
			return;
		}
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		if (mListener != null) {
			mListener.freeCameraPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mListener != null) {
			mListener.inputYv12Data(data, false, mWidth, mHeight);
		}
		camera.addCallbackBuffer(data);
	}

	/** NV21 (Y plane, then V/U pairs) to I420 (Y plane, U plane, V plane). */
	public static void swapNV21toI420(byte[] src, byte[] dst, int width, int height) {
		int ySize = width * height, q = ySize / 4;
		System.arraycopy(src, 0, dst, 0, ySize);
		for (int i = 0; i < q; i++) {
			dst[ySize + i] = src[ySize + 2 * i + 1];
			dst[ySize + q + i] = src[ySize + 2 * i];
		}
	}

	/** NV21 (V/U pairs) to NV12 (U/V pairs). */
	public static void swapNV21toNV12(byte[] src, byte[] dst, int width, int height) {
		int ySize = width * height, end = ySize + ySize / 2;
		System.arraycopy(src, 0, dst, 0, ySize);
		for (int i = ySize; i < end; i += 2) {
			dst[i] = src[i + 1];
			dst[i + 1] = src[i];
		}
	}
}
