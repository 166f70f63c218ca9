package net.renvonia.common.play;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import com.renvonia.gviewer.NetClient;

import java.io.File;
import java.util.Date;

/**
 * Live view of one channel of a device, one player per video window. Sound, local recording (gStorage/record),
 * snapshots (gStorage/snapshot) and PTZ go through the open stream.
 */
public class RealPlay extends BasePlay {

	public static final String SNAPSHOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/gStorage/snapshot";

	public interface PlayListener {
		void onBeginPlay();
		void onClick(VideoView view, int index);
		void onDbClick(VideoView view, int index);
		void onMoveLeft(VideoView view, int index);
		void onMoveRight(VideoView view, int index);
		void onPtzCtrl(VideoView view, int index);
	}

	private volatile PlayListener mListener = null;
	private Context mContext = null;
	private String mLanIp = "";
	private int mLanPort = 0;
	private String mVehiName = "";
	private String mDevIdno = "";
	private int mChannel = 0;
	private boolean mPtzCtrl = false;
	private boolean mRecording = false;
	private boolean mBegun = false;

	public void setPlayerListener(PlayListener listener) {
		mListener = listener;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setUpdateViewStatus(boolean update) {
		mUpdateView = update;
	}

	public void setLanInfo(String lanIp, int lanPort) {
		mLanIp = lanIp == null ? "" : lanIp;
		mLanPort = lanPort;
	}

	/** Takes effect on the next StartAV; the channel name is the window's title. */
	public void setViewInfo(String vehiName, String devIdno, int channel, String chnName) {
		mVehiName = vehiName == null ? "" : vehiName;
		mDevIdno = devIdno == null ? "" : devIdno;
		mChannel = channel;
		mTitle = chnName == null ? "" : chnName;
		VideoView view = mVideoView;
		if (view != null) {
			view.setTitle(mTitle);
		}
	}

	/** realMode: every frame, otherwise the traffic-saving key-frame stream. */
	public synchronized void StartAV(boolean mainStream, boolean realMode) {
		if (isViewing() || mDevIdno.isEmpty()) {
			return;
		}
		mBegun = false;
		start(NetClient.RPOpenRealPlay(mDevIdno, mChannel, mainStream ? 0 : 1, realMode ? 1 : 0, mLanIp, mLanPort));
	}

	public synchronized void StopAV() {
		stopRecord();
		long handle = stop();
		if (handle != 0) {
			NetClient.RPCloseRealPlay(handle);
		}
	}

	@Override
	void onTick(long handle) {
		if (NetClient.RPGetStatus(handle) != 1) {
			return;
		}
		if (!mBegun) {
			mBegun = true;
			post(handle, new Runnable() {
				@Override
				public void run() {
					PlayListener listener = mListener;
					if (listener != null) {
						listener.onBeginPlay();
					}
				}
			});
		}
		showFrame(handle);
	}

	@Override
	void onViewClick(VideoView view, boolean dbClick) {
		PlayListener listener = mListener;
		if (listener == null) {
			return;
		}
		if (dbClick) {
			listener.onDbClick(view, view.getIndex());
		} else {
			listener.onClick(view, view.getIndex());
		}
	}

	/** A swipe pages the windows, or is a PTZ gesture while PTZ control is on. */
	@Override
	void onViewMove(VideoView view, boolean left) {
		PlayListener listener = mListener;
		if (listener == null) {
			return;
		}
		if (mPtzCtrl) {
			listener.onPtzCtrl(view, view.getIndex());
		} else if (left) {
			listener.onMoveLeft(view, view.getIndex());
		} else {
			listener.onMoveRight(view, view.getIndex());
		}
	}

	public void setPtzCtrlStatus(boolean ptzCtrl) {
		mPtzCtrl = ptzCtrl;
	}

	/** cmd: 0 left, 1 right, 2 up, 3 down, 8/9 focus, 10/11 iris, 12/13 zoom, 14-17 light/wiper, 19 stop. */
	public void ptzControl(int command, int param) {
		long handle = mHandle;
		if (handle != 0) {
			NetClient.RPPtzControl(handle, command, param);
		}
	}

	public boolean startRecord() {
		long handle = mHandle;
		if (handle == 0) {
			return false;
		}
		if (!mRecording) {
			mRecording = NetClient.RPStartRecord(handle, fileName()) == 0;
		}
		return mRecording;
	}

	/** True when a recording was running and is now saved. */
	public boolean stopRecord() {
		if (!mRecording) {
			return false;
		}
		mRecording = false;
		return NetClient.RPStopRecord(mHandle) == 0;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public boolean savePngFile() {
		return saveFrame(new File(SNAPSHOT_PATH, fileName() + ".jpg")); // the .jpg files FileSearchActivity lists
	}

	private String fileName() {
		return (mVehiName + "_CH" + (mChannel + 1)).replace('/', '_') + "_"
				+ DateFormat.format("yyyyMMdd_HHmmss", new Date());
	}
}
