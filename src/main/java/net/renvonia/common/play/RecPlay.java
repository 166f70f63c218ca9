package net.renvonia.common.play;

import android.content.Context;

import com.renvonia.gviewer.NetClient;

import java.io.File;

/** Plays a recording saved on the phone (a .grec file made by RealPlay.startRecord). */
public class RecPlay extends BasePlay {

	public interface RecPlayListener {
		void onUpdatePlay(long second);
		void onEndPlay();
		void onClick(VideoView view, int index);
		void onDbClick(VideoView view, int index);
	}

	private final String mFile;
	private volatile RecPlayListener mListener = null;
	private boolean mEnded;
	private int mPlaySecond;

	public RecPlay(Context context, String file) {
		mFile = file;
	}

	public void setPlayerListener(RecPlayListener listener) {
		mListener = listener;
	}

	public synchronized boolean StartPlay() {
		StopPlay();
		long handle = NetClient.LPOpenFile(mFile);
		if (handle == 0) {
			return false;
		}
		mEnded = false;
		mPlaySecond = -1;
		start(handle);
		return true;
	}

	public synchronized void StopPlay() {
		long handle = stop();
		if (handle != 0) {
			NetClient.PBClosePlayBack(handle);
		}
	}

	public void pause(boolean pause) {
		NetClient.PBPause(mHandle, pause ? 1 : 0);
	}

	public void setPlayTime(int second) {
		NetClient.PBSetPlayTime(mHandle, second * 1000);
	}

	public boolean savePngFile(String path) {
		return saveFrame(new File(path));
	}

	@Override
	void onTick(long handle) {
		if (mEnded && NetClient.PBIsPlayEnd(handle) == 1) {
			return;
		}
		showFrame(handle);
		final int play = NetClient.PBGetPlayTime(handle) / 1000;
		mEnded = NetClient.PBIsPlayEnd(handle) == 1;
		if (play != mPlaySecond || mEnded) {
			mPlaySecond = play;
			final boolean ended = mEnded;
			post(handle, new Runnable() {
				@Override
				public void run() {
					RecPlayListener listener = mListener;
					if (listener != null) {
						listener.onUpdatePlay(play);
						if (ended) {
							listener.onEndPlay();
						}
					}
				}
			});
		}
	}

	@Override
	void onViewClick(VideoView view, boolean dbClick) {
		RecPlayListener listener = mListener;
		if (listener != null) {
			if (dbClick) {
				listener.onDbClick(view, view.getIndex());
			} else {
				listener.onClick(view, view.getIndex());
			}
		}
	}
}
