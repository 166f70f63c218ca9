package net.renvonia.common.play;

import android.content.Context;

import com.renvonia.gviewer.NetClient;

import java.io.File;

/** Plays one recording found by the search (its raw search record) from the device or the server. */
public class Playback extends BasePlay {

	public interface PlaybackListener {
		void onBeginPlay();
		/** Seconds from the file start: downloaded so far, played so far. */
		void onUpdatePlay(int downloadSecond, int playSecond);
		void onEndPlay();
		void onClick(VideoView view, int index);
		void onDbClick(VideoView view, int index);
	}

	private final Context mContext;
	private volatile PlaybackListener mListener = null;
	private String mDevIdno = "";
	private String mLanIp = "";
	private int mLanPort = 0;
	private boolean mBegun;
	private boolean mEnded;
	private int mDownSecond;
	private int mPlaySecond;

	public Playback(Context context) {
		mContext = context;
	}

	public void setPlayerListener(PlaybackListener listener) {
		mListener = listener;
	}

	public void setPlayerDevIdno(String devIdno) {
		mDevIdno = devIdno == null ? "" : devIdno;
	}

	public void setLanInfo(String lanIp, int lanPort) {
		mLanIp = lanIp == null ? "" : lanIp;
		mLanPort = lanPort;
	}

	public synchronized boolean StartVod(byte[] file, int fileLen, int channel) {
		StopVod();
		long handle = NetClient.PBOpenPlayBackEx(mContext.getCacheDir().getAbsolutePath() + "/");
		NetClient.PBSetRealServer(handle, mLanIp, mLanPort, mDevIdno);
		if (NetClient.PBStartPlaybackEx(handle, file, fileLen, channel, 0, 0, 0, "") != 0) {
			NetClient.PBClosePlayBack(handle);
			return false;
		}
		mBegun = mEnded = false;
		mDownSecond = mPlaySecond = -1;
		start(handle);
		return true;
	}

	public synchronized void StopVod() {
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
		if (mEnded) {
			return;
		}
		if (!mBegun) {
			mBegun = true;
			post(handle, new Runnable() {
				@Override
				public void run() {
					PlaybackListener listener = mListener;
					if (listener != null) {
						listener.onBeginPlay();
					}
				}
			});
		}
		showFrame(handle);
		final int down = NetClient.PBGetDownTime(handle) / 1000;
		final int play = NetClient.PBGetPlayTime(handle) / 1000;
		mEnded = NetClient.PBIsPlayEnd(handle) == 1;
		if (down != mDownSecond || play != mPlaySecond || mEnded) {
			mDownSecond = down;
			mPlaySecond = play;
			final boolean ended = mEnded;
			post(handle, new Runnable() {
				@Override
				public void run() {
					PlaybackListener listener = mListener;
					if (listener != null) {
						listener.onUpdatePlay(down, play);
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
		PlaybackListener listener = mListener;
		if (listener != null) {
			if (dbClick) {
				listener.onDbClick(view, view.getIndex());
			} else {
				listener.onClick(view, view.getIndex());
			}
		}
	}
}
