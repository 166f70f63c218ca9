/*
 * Pulls raw YUV frames from a listener on a background thread and, if the capture and encode sizes
 * differ, rescales them. It then compresses them to H.264 through TtxVideoCodec when
 * TtxVideoCodec.gHasCodec is set, and through the native x264 calls of NetStream otherwise. Output
 * from both paths goes through mMediaEncoderListener, which tags it with channel and stream and
 * passes it to the TtxVideoEncoderListener. Frames are read only after initCaptureParam allocates
 * the capture buffer; startEncoder runs the thread, setRunEncode gates encoding and stopEncoder
 * tears it down. mLockCodec guards the sizes, buffers and scaler shared between the setters and
 * the thread, while inputH264Data separately rebuilds split NAL units.
 */
package net.renvonia.gdispatch.avenc;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.api.NetStream;

public class TtxVideoEncoder {
	private static final Logger logger = LoggerFactory.getLogger();
	private Integer mChannel = 0;
	private Integer mStream = 0;

	private boolean mIsLiving = false;

	private EncoderThread mEncoderThread;
	private boolean mRunEncode = false;
	private TtxVideoEncoderListener mEncoderListener = null;
	private Object mLockCodec = new Object();
	private TtxVideoCodec mVideoCodec = new TtxVideoCodec();
	/**
	 * Native x264 encoder handle; 0 means not opened, which initX264Codec checks and stopEncoder
	 * restores after freeing.
	 */
	private long mX264Codec = 0;
	private byte[] mX264Buffer = null;

	/**
	 * Native scaler handle, 0 when closed or when a size is still unset; only used when capture
	 * and encode sizes differ.
	 */
	private long mSwsCale = 0;
	private int mEncoderWidth = 0;
	private int mEncoderHeight = 0;
	private byte[] mEncoderBuffer = null;
	private boolean mEncoderSameSize = false;

	private byte[] mYuvBuffer = null;
	private int mYuvWidth = 0;
	private int mYuvHeight = 0;

	private Object mLockNalu = new Object();
	private byte[] mNaluBuffer = null;
	/**
	 * Starts at -1 so the first multi-pack NAL unit always counts as a new unit.
	 */
	private int mNaluIndex = -1;
	private int mPackIndex = 0;
	/**
	 * Once set, the remaining packs of the current NAL unit are dropped until a new unit begins
	 * with pack 0.
	 */
	private boolean mIsLostPack = false;

	public interface TtxVideoEncoderListener {
		boolean readYuvBuffer(int channel, int stream, byte[] buffer,
				int bufSize);

		void inputH264Data(int channel, int stream, byte[] buffer, int offset,
				int bufSize);
	}

	public TtxVideoEncoder() {

	}

	public void setChannel(int channel) {
		mChannel = channel;
	}

	public int getChannel() {
		return mChannel;
	}

	public void setStream(int stream) {
		mStream = stream;
	}

	public Integer getStream() {
		return mStream;
	}

	public void setLiving(boolean isLiving) {
		mIsLiving = isLiving;
	}

	public boolean isLiving() {
		return mIsLiving;
	}

	public void setRunEncode(boolean runEncode) {
		mRunEncode = runEncode;
	}

	public void setSameSize(boolean isSameSize) {
		mEncoderSameSize = isSameSize;
	}

	public void setEncoderListener(TtxVideoEncoderListener listener) {
		mEncoderListener = listener;
	}

	public void setEncodeParam(int bitRate, int frameRate) {
		if (TtxVideoCodec.gHasCodec) {
			mVideoCodec.updateEncoderParam(frameRate, bitRate);
		} else {
			initX264Codec();
			NetStream.X264SetParam(mEncoderWidth, mEncoderHeight, bitRate,
					frameRate);
		}
	}

	/**
	 * Closes any previous scaler first so a size change never leaks a handle, then opens one only
	 * if both capture and encode widths are known; the first branch passes three plane strides
	 * (width, width/2, width/2), the other passes width twice and a third stride of 0.
	 */
	private void initSwsCale() {
		if (mSwsCale != 0) {
			NetStream.SwsClose(mSwsCale);
			mSwsCale = 0;
		}
		if (mYuvWidth <= 0 || mEncoderWidth <= 0)
			return;
		if (TtxVideoCodec.gIsYuv420)
			mSwsCale = NetStream.SwsOpen(mYuvWidth, mYuvHeight, mYuvWidth,
					mYuvWidth / 2, mYuvWidth / 2, 0, mEncoderWidth,
					mEncoderHeight, mEncoderWidth, mEncoderWidth / 2,
					mEncoderWidth / 2, 0);
		else
			mSwsCale = NetStream.SwsOpen(mYuvWidth, mYuvHeight, mYuvWidth,
					mYuvWidth, 0, 26, mEncoderWidth, mEncoderHeight,
					mEncoderWidth, mEncoderWidth, 0, 26);
	}

	public void setEncodeSize(int width, int height) {
		synchronized (mLockCodec) {
			mEncoderWidth = width;
			mEncoderHeight = height;
			// A 4:2:0 frame takes one and a half bytes per pixel, e.g. 640x480 gives 307200 * 3 /
			// 2 = 460800 bytes; the buffer is reallocated only when that size changes.
			int cbuf = mEncoderWidth * mEncoderHeight * 3 / 2;
			if (mEncoderBuffer == null || mEncoderBuffer.length != cbuf)
				mEncoderBuffer = new byte[cbuf];
			initSwsCale();
		}
		if (TtxVideoCodec.gHasCodec) {
			mVideoCodec.restartEncoder(width, height);
		} else {
			initX264Codec();
			NetStream.X264SetParam(width, height, 0, 0);
		}
	}

	public void initCaptureParam(int width, int height) {
		synchronized (mLockCodec) {
			mYuvWidth = width;
			mYuvHeight = height;
			int cbuf = mYuvWidth * mYuvHeight * 3 / 2;
			if (mYuvBuffer == null || mYuvBuffer.length != cbuf)
				mYuvBuffer = new byte[cbuf];
			// The x264 output buffer is sized like one capture frame and only exists on the native
			// path.
			if (!TtxVideoCodec.gHasCodec) {
				if (mX264Buffer == null || mX264Buffer.length != cbuf)
					mX264Buffer = new byte[cbuf];
			}
		}
		// In same-size mode the encode size follows the capture size, so frames skip the scaler.
		if (mEncoderSameSize) {
			setEncodeSize(width, height);
		}
		initSwsCale();
	}

	/**
	 * Calling it again while the thread runs does nothing and still returns true.
	 */
	public boolean startEncoder() {
		if (mEncoderThread != null) {
			return true;
		}

		mVideoCodec.setEncoderListener(mMediaEncoderListener);
		if (TtxVideoCodec.gHasCodec) {
			mVideoCodec.startMediaCodec();
		} else {
			initX264Codec();
		}

		startEncoderThread();
		return true;
	}

	/**
	 * Returns false if the encoder was never started; the thread is signalled before the codec and
	 * x264 handle are released.
	 */
	public boolean stopEncoder() {
		if (mEncoderThread == null)
			return false;

		stopEncoderThread();

		mVideoCodec.stopMediaCodec();

		if (mX264Codec != 0) {
			NetStream.X264FreeEncoder(mX264Codec);
			mX264Codec = 0;
		}

		return true;
	}

	private void initX264Codec() {
		if (TtxVideoCodec.gHasCodec)
			return;
		if (mX264Codec == 0) {
			mX264Codec = NetStream.X264OpenEncoder();
		}
	}

	/**
	 * Fills mYuvBuffer through the listener and reports whether a frame was delivered; without a
	 * buffer or listener there is never a frame.
	 */
	private boolean readYuvBuffer() {
		if (mYuvBuffer != null && mEncoderListener != null) {
			return mEncoderListener.readYuvBuffer(mChannel, mStream, mYuvBuffer, mYuvBuffer.length);
		}
		return false;
	}

	private void encoderFrame(byte[] yuvBuffer, int width, int height) {
		if (TtxVideoCodec.gHasCodec) {
			mVideoCodec.offerEncoder(yuvBuffer, width, height, yuvBuffer.length);
		} else {
			// x264 writes into mX264Buffer and returns the encoded byte count; only a positive
			// count is forwarded.
			int ret = NetStream.X264InputYuvBuffer(yuvBuffer, 0, width, height,
					yuvBuffer.length, mX264Buffer);
			if (ret > 0)
				mMediaEncoderListener.inputH264Data(mX264Buffer, 0, ret);
		}
	}

	/**
	 * Holding mLockCodec keeps setEncodeSize and initCaptureParam from swapping buffers or the
	 * scaler mid-frame; returns false when no frame was available so the thread can back off.
	 */
	private boolean encoderVideo() {
		synchronized (mLockCodec) {
			if (readYuvBuffer()) {
				if (mEncoderWidth == mYuvWidth && mEncoderHeight == mYuvHeight) {
					encoderFrame(mYuvBuffer, mYuvWidth, mYuvHeight);
				} else {
					// Plane offsets assume planar 4:2:0: for 640x480 the second plane starts at
					// 307200 and the third at 384000.
					NetStream.SwsScale(mSwsCale, mYuvBuffer,
							mYuvWidth * mYuvHeight,
							mYuvWidth * mYuvHeight * 5 / 4, mEncoderBuffer,
							mEncoderWidth * mEncoderHeight,
							mEncoderWidth * mEncoderHeight * 5 / 4);
					encoderFrame(mEncoderBuffer, mEncoderWidth, mEncoderHeight);
				}
				return true;
			}
		}
		return false;
	}

	private void startEncoderThread() {
		if (mEncoderThread == null) {
			mEncoderThread = new EncoderThread();
			mEncoderThread.start();
		}
	}

	/**
	 * Clears the field before interrupting so a later startEncoder can create a fresh thread; the
	 * interrupt cuts short the current sleep.
	 */
	private void stopEncoderThread() {
		if (mEncoderThread != null) {
			EncoderThread tmpThread = mEncoderThread;
			tmpThread.setExit(true);
			mEncoderThread = null;
			tmpThread.interrupt();
		}
	}

	private class EncoderThread extends Thread {
		private boolean isExit = false;

		public void setExit(boolean exit) {
			isExit = exit;
		}

		@Override
		public void run() {
			// Sleeps 10 ms when encoding is on but no frame arrived, and 100 ms while encoding is
			// paused; an interrupt only ends a sleep and the loop then rechecks isExit.
			while (!isExit) {
				if (mRunEncode) {
					if (!encoderVideo()) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			isExit = true;
		}
	}

	private TtxVideoCodec.MediaEncoderListener mMediaEncoderListener = new TtxVideoCodec.MediaEncoderListener() {
		@Override
		public void inputH264Data(byte[] buffer, int offset, int bufSize) {
			mEncoderListener.inputH264Data(mChannel, mStream, buffer, offset,
					bufSize);
		}
	};

	/**
	 * Packs of one NAL unit must arrive in order from 0; e.g. unit 7 in 3 packs: pack 0 starts it,
	 * packs 1 and 2 each equal the previous index plus one, and pack 2 emits the unit, while a
	 * missing pack 1 makes pack 2 mismatch and drops the unit.
	 */
	public boolean inputH264Data(int naluIndex, int packIndex, int packCount,
			byte[] pack, int offset, int length, int naluLength) {
		if (packCount == 1) {
			mMediaEncoderListener.inputH264Data(pack, offset, length);
		} else {
			if (mNaluIndex == naluIndex) {
				if (!mIsLostPack) {
					if (packIndex != (mPackIndex + 1)) {
						mIsLostPack = true;
					} else {
						mPackIndex = packIndex;
					}
				}
			} else {
				if (packIndex == 0) {
					mIsLostPack = false;
				} else {
					mIsLostPack = true;
				}
				mNaluIndex = naluIndex;
				mPackIndex = packIndex;
			}

			if (!mIsLostPack && !isPackInRange(pack, offset, length, naluLength)) {
				mIsLostPack = true;
			}

			if (!mIsLostPack) {
				synchronized (mLockNalu) {
					// The buffer only grows, with 10240 bytes of slack so slightly larger units
					// reuse it.
					if (mNaluBuffer == null || mNaluBuffer.length < naluLength) {
						mNaluBuffer = new byte[naluLength + 10240];
					}
					// Copies the first length bytes of pack to position offset of the reassembly
					// buffer.
					System.arraycopy(pack, 0, mNaluBuffer, offset, length);
				}
				if (packIndex + 1 == packCount) {
					mMediaEncoderListener.inputH264Data(mNaluBuffer, 0,
							naluLength);
				}
			}
		}
		return true;
	}

	/**
	 * Rejects packs that would land outside naluLength; the sum is taken as long so large offsets
	 * cannot wrap, and the naluLength cap keeps naluLength + 10240 from overflowing, e.g. offset
	 * 1400, length 1400, naluLength 3000 passes since 2800 <= 3000.
	 */
	private static boolean isPackInRange(byte[] pack, int offset, int length,
			int naluLength) {
		if (pack == null || naluLength < 0
				|| naluLength > Integer.MAX_VALUE - 10240) {
			return false;
		}
		if (offset < 0 || length < 0 || length > pack.length) {
			return false;
		}
		return (long) offset + length <= naluLength;
	}

}
