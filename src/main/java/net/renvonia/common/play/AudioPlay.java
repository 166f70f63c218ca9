package net.renvonia.common.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

/**
 * Plays PCM on an AudioTrack thread that pulls the data from an AudioReader. The format is
 * (channels, bits per sample, sample rate, bytes per read), the order the *GetWavFormat(int[4]) calls fill.
 */
public class AudioPlay {

	private static final Logger logger = LoggerFactory.getLogger();

	public interface AudioReader {
		/** Returns the bytes written into data; 0 when none are ready yet. */
		int onReadWavData(byte[] data, int size);
	}

	public interface AudioFormater {
		/** Calls setWavFormat and returns true once the format is known. */
		boolean doInitFormat();
	}

	private int mChannels = 1;
	private int mBits = 16;
	private int mSampleRate = 8000;
	private int mReadSize = 320;
	private PlayThread mThread = null;

	public void setWavFormat(int channels, int bitsPerSample, int sampleRate, int readSize) {
		mChannels = channels;
		mBits = bitsPerSample;
		mSampleRate = sampleRate;
		mReadSize = readSize;
	}

	public void playSound(AudioReader reader) {
		startPlaySound(reader, null);
	}

	/** The formater is asked on the play thread until it knows the format, so the stream may start later. */
	public synchronized void startPlaySound(AudioReader reader, AudioFormater formater) {
		stopSound();
		mThread = new PlayThread(reader, formater);
		mThread.start();
	}

	/** Waits until the thread has made its last read and released its AudioTrack. */
	public synchronized void stopSound() {
		if (mThread != null) {
			mThread.mRun = false;
			join(mThread);
			mThread = null;
		}
	}

	/** Waits for the thread to end, unless it is the calling one. */
	static void join(Thread thread) {
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private class PlayThread extends Thread {
		private volatile boolean mRun = true;
		private final AudioReader mReader;
		private final AudioFormater mFormater;

		PlayThread(AudioReader reader, AudioFormater formater) {
			mReader = reader;
			mFormater = formater;
			setDaemon(true);
		}

		@Override
		public void run() {
			while (mRun && mFormater != null && !mFormater.doInitFormat()) {
				AudioPlay.sleep(20);
			}
			if (!mRun) {
				return;
			}
			AudioTrack track = null;
			try {
				int config = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
				int encoding = mBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
				int size = mReadSize > 0 ? mReadSize : 1024;
				int min = AudioTrack.getMinBufferSize(mSampleRate, config, encoding);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, config, encoding,
						Math.max(min, size * 4), AudioTrack.MODE_STREAM);
				track.play();
				byte[] buf = new byte[size];
				while (mRun) {
					int len = mReader.onReadWavData(buf, size);
					if (len > 0) {
						track.write(buf, 0, Math.min(len, size));
					} else {
						AudioPlay.sleep(20);
					}
				}
				track.stop();
			} catch (Exception e) {
				logger.debug("AudioPlay failed " + e.getMessage());
			} finally {
				if (track != null) {
					track.release();
				}
			}
		}
	}
}
