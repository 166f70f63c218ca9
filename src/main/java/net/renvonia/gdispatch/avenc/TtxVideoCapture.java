/*
 * Gathers NV21 camera frames, either from CameraInterface callbacks or from callers, and keeps the
 * latest one. It converts that frame into a second buffer in the layout the video encoder expects
 * and flags it ready for four reader channels. Camera events enter through mCameraListener into
 * initCameraPreview, freeCameraPreview and inputNV21Data. Readers take each converted frame once
 * per channel with readYuv420Buf. The raw frame also feeds DoSnapshot, which writes a JPEG and
 * reports its path to NetStream, briefly opening the camera when no recent frame exists. The
 * conversion depends on TtxVideoCodec's static flags, which stay false until tryInitEncoder
 * succeeds.
 */
package net.renvonia.gdispatch.avenc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.text.format.DateFormat;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

import net.renvonia.api.NetStream;
import net.renvonia.common.util.BitmapUtil;
import net.renvonia.gdispatch.widget.CameraInterface;

public class TtxVideoCapture {

	private static final Logger logger = LoggerFactory.getLogger();

	/**
	 * These hold the frame and packet numbers of the latest packet passed to inputYv12Data.
	 */
	private int mNv21Index;
	private int mPackIndex;

	// 截图
	private Object mLockNv21 = new Object();
	private byte[] mNv21Buffer = null;
	private int mNv21Width = 0;
	private int mNv21Height = 0;
	/**
	 * This is the time of the last frame input; saveYv12JpgFile refuses to snapshot when it is
	 * more than 2000 ms old.
	 */
	private long mLastNv21Time = 0;

	public interface TtxVideoCaptureListener {
		void initCapture(int channel, int width, int height);
		void freeCapture();
	}

	private TtxVideoCaptureListener mCaptureListener = null;

	public TtxVideoCapture() {
		super();
		// Field initializers run before this body, so mCamera and mCameraListener already exist
		// when the listener is registered.
		mCamera.setCameraListener(mCameraListener);
		mCamera.setHopeResolution(640, 480);
	}

	/**
	 * This channel number is handed to the capture listener when the preview starts.
	 */
	private Integer mChannel = 0;
	public void setChannel(int channel) {
		mChannel = channel;
	}
	public void setAppCameraFrontBack(boolean frontBack) { mCamera.setAppCameraFrontBack(frontBack); }
	public void setUsedFrontCamera(boolean flagFront) {
		mCamera.setUsedFrontCamera(flagFront);
	}
	public void setCaptureListener(TtxVideoCaptureListener listener) {
		mCaptureListener = listener;
	}
	public void setHopeResolution(int width, int height) {
		mCamera.setHopeResolution(width, height);
	}

	// 采集视频
	private CameraInterface mCamera = new CameraInterface();
	private CameraInterface.CameraListener mCameraListener = new CameraInterface.CameraListener() {
		@Override
		public void initCameraPreview(int width, int height) {
			TtxVideoCapture.this.initCameraPreview(width, height);
		}

		@Override
		public void freeCameraPreview() {
			TtxVideoCapture.this.freeCameraPreview();
		}

		@Override
		public void inputYv12Data(byte[] buffer, boolean isYuvFormat, int width, int height) {
			// The frame size is width*height*3/2 for 4:2:0 data; for example, 640x480 gives 460800
			// bytes. isYuvFormat is passed on as isNative.
			TtxVideoCapture.this.inputNV21Data(isYuvFormat, buffer, width, height, width * height * 3 / 2);
		}
	};

	public void tryCameraPermission() {
		mCamera.tryCameraPermission();
	}

	public void AppCreateCamera() {
		mCamera.AppCreateCamera();
	}

	public void AppReleaseCamera() {
		mCamera.AppReleaseCamera();
	}

	//创建Camera，启动视频预览。
	public void createCameraView() {
		mCamera.createCameraView();
	}

	//释放Camera，关闭视频预览。
	public void releaseCameraView() {
		mCamera.releaseCameraView();
	}

	public boolean IsVideoLiving() {
		return mCamera.IsVideoLiving();
	}

	/*
	 * 初始化视频采集
	 */
	public void initCameraPreview(int width, int height) {
		logger.debug("TtxVideoCapture initCameraPreview begin");
		// 初始化视频采集参数
		setYuvValid(false);
		if (mCaptureListener != null) {
			logger.debug("TtxVideoCapture initCameraPreview width:"+width+"height:"+height);
			mCaptureListener.initCapture(mChannel, width, height);
		}
		logger.debug("TtxVideoCapture initCameraPreview end");
	}

	public void freeCameraPreview() {
		// 释放视频采集参数
		if (mCaptureListener != null) {
			mCaptureListener.freeCapture();
		}
	}

	private byte[] mYuv420Buffer = null;
	private int mYuvWidth = 0;
	private int mYuvHeight = 0;
	private Object mLockYuv420 = new Object();
	/**
	 * There is one ready flag per reader channel, 0 to 3. Each conversion sets all four, and each
	 * channel clears only its own when it reads, so a channel gets a given frame at most once.
	 */
	private boolean[] mYuvValid = new boolean[4];
	protected void setYuvValid(boolean valid) {
		for(int i=0; i<mYuvValid.length; i++) {
			mYuvValid[i] = valid;
		}
	}

	public boolean readYuv420Buf(int nChannel, byte[] buffer, int length) {

		boolean ret = false;
		// An out-of-range channel, a frame not yet ready, or a buffer length that differs from the
		// converted frame size returns false and copies nothing.
		if (nChannel >= 0 && nChannel < mYuvValid.length) {
			synchronized(mLockYuv420) {
				if (mYuvValid[nChannel] && length == mYuv420Buffer.length) {
					System.arraycopy(mYuv420Buffer, 0, buffer, 0, mYuv420Buffer.length);
					mYuvValid[nChannel] = false;
					ret = true;
				}
			}
		}

		return ret;
	}

	protected void save2Yuv420(boolean isNative, int width, int height, int count) {

		synchronized(mLockYuv420) {
			// The buffer is reallocated only when the frame size changes.
			if (mYuv420Buffer == null || mYuv420Buffer.length != count) {
				mYuv420Buffer = new byte[count];
			}
			mYuvWidth = width;
			mYuvHeight = height;
			// With a working encoder, camera NV21 goes to I420 when the encoder takes planar input
			// and to NV12 otherwise, while native data is copied as is. Without an encoder, the
			// frame is converted to I420.
			if (TtxVideoCodec.gHasCodec) {
				if (!isNative) {
					if (TtxVideoCodec.gIsYuv420) {
						// NV21转换为Yuv420格式
						CameraInterface.swapNV21toI420(mNv21Buffer, mYuv420Buffer, width, height);
					} else {
						// NV21转换为Nv12格式
						CameraInterface.swapNV21toNV12(mNv21Buffer, mYuv420Buffer, width, height);
					}
				} else {
					// mNv21Buffer and mYuv420Buffer are both sized by count, so this copy fills
					// the whole target.
					System.arraycopy(mNv21Buffer, 0, mYuv420Buffer, 0, mNv21Buffer.length);
				}
			} else {
				// 以Yuv420编码的方式进行H264编码
				// NV21转换为Yuv420格式
				CameraInterface.swapNV21toI420(mNv21Buffer, mYuv420Buffer, width, height);
			}

			// 设置Yuv数据对应的时间戳
			NetStream.SetYuv420TimeMark(mYuv420Buffer, width, height);

			// 设置yuv数据可以使用
			setYuvValid(true);
		}
	}

	/*
	 * 输入原始视频帧（自定义视频源视频采集数据）
	 */
	public int inputNV21Data(boolean isNative, byte[] buffer, int width, int height, int count) {

		// The timestamp is stamped before the copy, so a snapshot check sees this frame as recent.
		mLastNv21Time = System.currentTimeMillis();

		synchronized(mLockNv21) {
			if (mNv21Buffer == null || mNv21Buffer.length != count) {
				mNv21Buffer = new byte[count];
			}
			mNv21Width = width;
			mNv21Height = height;
			// buffer must hold at least count bytes, since the copy length is the stored buffer's
			// size.
			System.arraycopy(buffer, 0, mNv21Buffer, 0, mNv21Buffer.length);
		}
		save2Yuv420(isNative, width, height, count);

		return 0;
	}

	/*
	 * 分包输入原始视频帧，收齐最后一包后转换
	 */
	public boolean inputYv12Data(int nv21Index, int packIndex, int packCount, byte[] buffer, boolean isNative, int offset, int length, int width, int height) {

		// The same formula as the camera callback; for example, 640x480 gives 460800 bytes.
		int count = width * height * 3 / 2;
		// A single packet is handled as a whole frame.
		if (packCount == 1) {
			inputNV21Data(isNative, buffer, width, height, count);
			return true;
		}
		mLastNv21Time = System.currentTimeMillis();

		synchronized(mLockNv21) {
			if (mNv21Buffer == null || mNv21Buffer.length != count) {
				mNv21Buffer = new byte[count];
			}

			// Each packet is copied to its offset in the shared frame buffer. The arrival of the
			// packet numbered packCount-1 triggers the conversion whether or not the earlier
			// packets came.
			System.arraycopy(buffer, 0, mNv21Buffer, offset, length);
			mNv21Width = width;
			mNv21Height = height;
		}
		if (packIndex + 1 == packCount) {
			save2Yuv420(isNative, width, height, count);
		}
		mNv21Index = nv21Index;
		mPackIndex = packIndex;

		return true;
	}

	private boolean saveYv12JpgFile() {

		// This returns false when no frame came within 2000 ms, which makes DoSnapshot open the
		// camera. Past this check it returns true even if compression fails.
		if (System.currentTimeMillis() - mLastNv21Time > 2000) {
			return false;
		}

		// 以当前时间为文件名
		String strFileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

		// 存放目录
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Files go under the external storage root in gdispatch/image, named by the local time to
		// the second.
		String fileDir = filePath + "/gdispatch/image/";

		boolean isSuccess = false;
		YuvImage yuvImage = null;
		int width = 0;
		int height = 0;
		ByteArrayOutputStream output = null;

		// The frame and its size are read under the lock so they match a single input frame.
		synchronized(mLockNv21) {
			// NV21图像转Jpg
			yuvImage= new YuvImage(mNv21Buffer, ImageFormat.NV21, mNv21Width, mNv21Height, null);
			width = mNv21Width;
			height = mNv21Height;
			output = new ByteArrayOutputStream(mNv21Buffer.length);
		}

		// The JPEG covers the full frame at quality 100.
		isSuccess =	yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, output);
		if (isSuccess) {
			byte[] bytes = output.toByteArray();
			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

			// 保存图片
			BitmapUtil.saveBitmap2File(bitmap, fileDir, strFileName);
			// The saved file's full path is reported on channel 0.
			NetStream.SetSnapshotFile(0, fileDir + strFileName);
		}

		return true;
	}

	public void DoSnapshot() {

		// A recent frame already exists, so the snapshot is saved without touching the camera.
		if (saveYv12JpgFile()) {
			return;
		}

		// Otherwise the camera is opened and polled every 100 ms for about 1500 ms until a frame
		// arrives; an interrupt ends the wait early.
		if (mCamera.createCameraView()) {
			long startTime = System.currentTimeMillis();
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				if (saveYv12JpgFile()) {
					break;
				}
			} while(System.currentTimeMillis() - startTime < 1500);
		}
		// The camera view is released on every path past the fast return, including when
		// createCameraView returned false.
		mCamera.releaseCameraView();
	}

}
