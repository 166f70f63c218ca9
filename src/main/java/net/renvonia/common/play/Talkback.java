package net.renvonia.common.play;

import android.os.Handler;
import android.os.Looper;

import com.renvonia.gviewer.NetClient;

/** Voice talk with a device: the microphone goes to the device, the device's voice is played. */
public class Talkback {

	public interface TalkListener {
		/** The device side ended the session; called on the main thread. */
		void onStop();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AudioCapture mAudioCapture = new AudioCapture();
	private final AudioPlay mAudioPlay = new AudioPlay();
	private TalkListener mListener = null;
	private int mSampleRate = 8000;
	private String mLanIp = "";
	private int mLanPort = 0;
	private volatile long mHandle = 0;

	public void setTalkListener(TalkListener listener) {
		mListener = listener;
	}

	public void setTalkSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	public void setLanInfo(String lanIp, int lanPort) {
		mLanIp = lanIp == null ? "" : lanIp;
		mLanPort = lanPort;
	}

	public boolean startTalkback(String devIdno, int channel) {
		stopTalkback();
		final long handle = NetClient.TKStartTalkback(devIdno, channel, mLanIp, mLanPort);
		if (handle == 0) {
			return false;
		}
		mHandle = handle;
		mAudioCapture.start(mSampleRate, new AudioCapture.CaptureListener() {
			@Override
			public void onCaptureData(byte[] data, int length) {
				NetClient.TKSendWavData(handle, data, length);
			}
		});
		mAudioPlay.setWavFormat(1, 16, mSampleRate, mSampleRate / 25);
		mAudioPlay.playSound(new AudioPlay.AudioReader() {
			private boolean mClosed = false;

			@Override
			public int onReadWavData(byte[] data, int size) {
				if (NetClient.TKGetStatus(handle) >= 0) {
					return NetClient.TKGetWavData(handle, data, size);
				}
				if (!mClosed) {
					mClosed = true;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mHandle == handle && mListener != null) {
								mListener.onStop();
							}
						}
					});
				}
				return 0;
			}
		});
		return true;
	}

	public void stopTalkback() {
		long handle = mHandle;
		if (handle == 0) {
			return;
		}
		mHandle = 0;
		mAudioCapture.stop();
		mAudioPlay.stopSound();
		NetClient.TKStopTalkback(handle);
	}
}
