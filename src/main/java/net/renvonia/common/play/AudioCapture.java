package net.renvonia.common.play;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

/** Microphone capture (16-bit mono PCM, 40 ms blocks) on an AudioRecord thread. */
public class AudioCapture {

	private static final Logger logger = LoggerFactory.getLogger();

	public interface CaptureListener {
		void onCaptureData(byte[] data, int length);
	}

	private volatile Thread mThread = null;

	public boolean start(final int sampleRate, final CaptureListener listener) {
		stop();
		AudioRecord rec = null;
		try {
			int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096));
			rec.startRecording();
		} catch (Exception e) {
			logger.debug("AudioCapture start failed " + e.getMessage());
			if (rec != null) {
				rec.release();
			}
			return false;
		}
		final AudioRecord record = rec;
		Thread thread = new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[sampleRate / 25 * 2];
				long begin = System.currentTimeMillis();
				long total = 0;
				while (mThread == this) {
					int len = record.read(buf, 0, buf.length);
					if (len > 0) {
						listener.onCaptureData(buf, len);
						total += len;
					}
					// read blocks on a device; this only waits where a read returns ahead of real time
					long ahead = total * 1000 / (sampleRate * 2) - (System.currentTimeMillis() - begin);
					if (ahead > 0 || len <= 0) {
						AudioPlay.sleep(Math.max(ahead, 20));
					}
				}
				record.stop();
				record.release();
			}
		};
		thread.setDaemon(true);
		mThread = thread;
		thread.start();
		return true;
	}

	/** Waits until the thread has handed on its last block. */
	public void stop() {
		Thread thread = mThread;
		mThread = null;
		AudioPlay.join(thread);
	}
}
