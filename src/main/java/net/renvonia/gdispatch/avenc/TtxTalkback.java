/*
 * Runs a talk session through NetStream. Starting opens the session and begins playing the far
 * side's audio, which AudioPlay pulls through onReadWavData. Stopping ends playback first and then
 * closes the session. mIsTalkback gates both methods, so a repeated start or stop returns false
 * and does nothing.
 */
package net.renvonia.gdispatch.avenc;

import net.renvonia.api.NetStream;
import net.renvonia.common.play.AudioCapture;
import net.renvonia.common.play.AudioPlay;

public class TtxTalkback implements AudioPlay.AudioReader {

	private Object mLockAudioPlay = new Object();
	private AudioPlay mAudioPlay = new AudioPlay();
	private boolean mIsAudioPlay = false;
	private boolean mIsAudioSounding = false;

	private boolean mIsTalkback = false;

	private AudioCapture mAudioCapture = null;

	public TtxTalkback() {
		super();
	}


	/*
	 * 1、启动对讲
	 */
	public boolean startTalkback() {

		boolean ret = false;
		if (!mIsTalkback) {
			// A nonzero result leaves mIsTalkback false, so a later call can try again.
			if (NetStream.TBStartTalkback() == 0) {  //启动对讲
				mIsTalkback = true;
				playSound();
				ret = true;
			}
		}

		return ret;
	}

	/*
	 * 2、结束对讲
	 */
	public boolean stopTalkback() {

		boolean ret = false;
		if (mIsTalkback) {
			stopSound();
			NetStream.TBStopTalkback();
			mIsTalkback = false;
			ret = true;
		}

		return ret;
	}

	/*
	 * 获取音频格式参数
	 */
	protected boolean getWavFormat() {

		int[] wavFormat = new int[4];
		// The four ints are passed to setWavFormat in array order; if the query fails, initSound
		// does not start playback.
		if (NetStream.TBGetWavFormat(wavFormat) == 0) {
			mAudioPlay.setWavFormat(wavFormat[0], wavFormat[1], wavFormat[2], wavFormat[3]);
			return true;
		}
		return false;
	}

	/*
	 * 播放音频
	 */
	public void playSound() {
		if (mIsTalkback) {

			synchronized(mLockAudioPlay) {
				// mIsAudioSounding is reset here and becomes true only once initSound has obtained
				// a format.
				mIsAudioPlay = true;
				mIsAudioSounding = false;
				// 启动声音播放
				initSound();
			}
		}
	}

	/*
	 * 停止音频播放
	 */
	public void stopSound() {

		if (mAudioPlay != null) {
			mAudioPlay.stopSound();
			mIsAudioPlay = false;
		}
	}

	/*
	 * 初始化声音播放
	 */
	public void initSound() {

		if (getWavFormat()) {
			mIsAudioSounding = true;
			mAudioPlay.playSound(this);
		}
	}

	/*
	 * 读取音频数据（播放回调）
	 */
	@Override
	public int onReadWavData(byte[] buffer, int length) {
		// The result of TBGetWavData is passed straight back to AudioPlay as the read result.
		return NetStream.TBGetWavData(buffer, length);
	}

	public boolean isTalkback() {
		return mIsTalkback;
	}

}
