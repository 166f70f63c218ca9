package net.renvonia.common.play;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renvonia.gviewer.NetClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What the players share: one NetClient stream handle, a thread that pulls its frames into the bound VideoView
 * every 100 ms, the stream's sound through AudioPlay, and snapshots of the last frame. Listener calls are posted
 * to the main thread and dropped once the stream they came from is closed.
 */
abstract class BasePlay {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AudioPlay mAudioPlay = new AudioPlay();
	private boolean mSounding = false;
	protected volatile long mHandle = 0;
	private Thread mThread = null;
	protected volatile VideoView mVideoView = null;
	protected volatile boolean mUpdateView = true;
	protected volatile Bitmap mFrame = null;
	protected String mTitle = "";

	private final VideoView.VideoListener mViewListener = new VideoView.VideoListener() {
		@Override
		public void onClick(VideoView view) {
			onViewClick(view, false);
		}

		@Override
		public void onDbClick(VideoView view) {
			onViewClick(view, true);
		}

		@Override
		public void onMove(VideoView view, boolean left) {
			onViewMove(view, left);
		}
	};

	abstract void onViewClick(VideoView view, boolean dbClick);

	void onViewMove(VideoView view, boolean left) {
	}

	/** Called on the play thread every 100 ms while the handle is open. */
	abstract void onTick(long handle);

	public void setVideoView(VideoView view) {
		VideoView old = mVideoView;
		if (old != null && old != view) {
			old.setVideoListener(null);
		}
		mVideoView = view;
		if (view != null) {
			view.setVideoListener(mViewListener);
			view.setTitle(mTitle);
			view.setFrame(mFrame);
		}
	}

	public boolean isViewing() {
		return mHandle != 0;
	}

	protected void start(final long handle) {
		mHandle = handle;
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (mHandle == handle) {
					onTick(handle);
					AudioPlay.sleep(100);
				}
			}
		};
		thread.setDaemon(true);
		mThread = thread;
		thread.start();
	}

	/**
	 * Returns the handle that was open (0 if none); the caller closes it in NetClient. The play and sound threads
	 * have made their last call on it by then.
	 */
	protected long stop() {
		long handle = mHandle;
		if (handle != 0) {
			stopSound();
			mHandle = 0;
			AudioPlay.join(mThread);
			mFrame = null;
			VideoView view = mVideoView;
			if (view != null) {
				view.setFrame(null);
			}
		}
		return handle;
	}

	protected void showFrame(long handle) {
		Bitmap frame = NetClient.AVGetFrame(handle);
		if (frame != null) {
			mFrame = frame;
			VideoView view = mVideoView;
			if (mUpdateView && view != null) {
				view.setFrame(frame);
			}
		}
	}

	protected void post(final long handle, final Runnable r) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mHandle == handle) {
					r.run();
				}
			}
		});
	}

	public void playSound() {
		final long handle = mHandle;
		if (handle == 0 || mSounding) {
			return;
		}
		mSounding = true;
		mAudioPlay.startPlaySound(new AudioPlay.AudioReader() {
			@Override
			public int onReadWavData(byte[] data, int size) {
				return NetClient.AVGetWavData(handle, data, size);
			}
		}, new AudioPlay.AudioFormater() {
			@Override
			public boolean doInitFormat() {
				int[] format = new int[4];
				if (NetClient.AVGetWavFormat(handle, format) != 0) {
					return false;
				}
				mAudioPlay.setWavFormat(format[0], format[1], format[2], format[3]);
				return true;
			}
		});
	}

	public void stopSound() {
		mAudioPlay.stopSound();
		mSounding = false;
	}

	public boolean isSounding() {
		return mSounding;
	}

	/** The last frame shown as a JPEG (a .jpg file) or PNG; false when there is none. */
	protected boolean saveFrame(File file) {
		Bitmap frame = mFrame;
		if (mHandle == 0 || frame == null) {
			return false;
		}
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return frame.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
