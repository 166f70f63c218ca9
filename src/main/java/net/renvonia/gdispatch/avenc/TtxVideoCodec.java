/*
 * Wraps an Android H.264 (video/avc) MediaCodec encoder built from a VideoParam and hands its
 * output to a MediaEncoderListener. Static flags record whether an encoder works and whether it
 * takes planar YUV, and TtxVideoCapture reads them to choose its frame conversion. tryInitEncoder
 * probes by starting and then stopping a codec. startMediaCodec, stopMediaCodec,
 * updateEncoderParam and restartEncoder manage the live codec and rebuild it when parameters
 * change. offerEncoder feeds one frame and drains output, caching SPS/PPS so that each keyframe is
 * sent with it in front.
 */
package net.renvonia.gdispatch.avenc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.nio.ByteBuffer;

import net.renvonia.gdispatch.model.VideoParam;

public class TtxVideoCodec {

	private static final Logger logger = LoggerFactory.getLogger();

	private MediaCodec mMediaCodec;
	private MediaCodecInfo.CodecCapabilities mCodecCapabilities;

	private int mColorFormat;

	/**
	 * This is set on the first successful start and is not cleared by stopMediaCodec.
	 */
	private boolean mHasCodec;

	public static boolean gHasCodec = false;
	public static boolean gIsYuv420 = false;

	public interface MediaEncoderListener {
		void inputH264Data(byte[] buffer, int offset, int length);
	}

	private MediaEncoderListener mEncoderListener = null;
	private VideoParam mVParam;

	public TtxVideoCodec(VideoParam vParam) {
		super();
		mVParam = vParam;
		// Below API 16, mIsNewApi is false, so tryInitEncoder returns false and setCodecParam
		// never configures the codec.
		if(Build.VERSION.SDK_INT < 16) {
			mIsNewApi = false;
		}
		else {
			mIsNewApi = true;
		}
	}
	public TtxVideoCodec() {
		super();
		// The defaults are 640x480 at 10 fps, with bitrate 512 scaled by 1024 in setCodecParam to
		// 524288 bit/s.
		mVParam = new VideoParam();
		mVParam.width = 640;
		mVParam.height = 480;
		mVParam.framerate = 10;
		mVParam.bitrate = 512;
		if(Build.VERSION.SDK_INT < 16) {
			mIsNewApi = false;
		}
		else {
			mIsNewApi = true;
		}
	}

	public void setEncoderListener(MediaEncoderListener listener) {
		mEncoderListener = listener;
	}

	public synchronized boolean hasCodec() {
		return mHasCodec;
	}

	public synchronized boolean updateEncoderParam(int fps, int kbps) {

		// A zero argument keeps the current value.
		if(fps != 0) {
			mVParam.framerate = fps;
		}

		if(kbps != 0) {
			mVParam.bitrate = kbps;
		}

		// A running codec is rebuilt so the new values take effect; when stopped, they are only
		// stored for the next start.
		if (mMediaCodec != null) {
			stopMediaCodec();
			return startMediaCodec();
		}
		return true;
	}

	private boolean mIsNewApi;

	/*
	 * 初始化编码器
	 */
	public synchronized boolean tryInitEncoder() {
		boolean ret = false;
		if (mIsNewApi) {

			try {
				// The flags are set only if a codec actually starts. The probe codec is then
				// stopped so a later startMediaCodec builds the live one.
				if (startMediaCodec()) {
					// 设置Yuv420编码
					gHasCodec = true;
					// isYuv420 reads the mColorFormat that startMediaCodec just chose.
					gIsYuv420 = isYuv420();
					stopMediaCodec();
					ret = true;
				}
			} catch (Throwable e) {
				logger.debug("TTXMediaEncoder tryInitEncoder failed! "+e.getMessage());
				e.printStackTrace();
			}
		}
		logger.debug("TTXMediaEncoder tryInitEncoder gIsYuv420: "+gIsYuv420+" gHasCodec:"+gHasCodec);
		return ret;
	}

	public synchronized boolean restartEncoder(int width, int height) {

		boolean isRunning = false;
		if (mMediaCodec != null) {
			isRunning = true;
		}
		if (mVParam.width != width || mVParam.height != height) {
			mVParam.width = width;
			mVParam.height = height;
		}

		// The codec is restarted only if it was running; otherwise the new size waits for the next
		// start.
		if (isRunning) {
			stopMediaCodec();
			return startMediaCodec();
		}
		return true;
	}

	public synchronized boolean startMediaCodec(){
		// An existing codec is kept unchanged, so new parameters need stopMediaCodec first.
		if(mMediaCodec != null) {
			return true;
		}
		boolean ret = false;
		try {
			// 创建视频编码器
			mMediaCodec = MediaCodec.createEncoderByType("video/avc");

			if(mMediaCodec != null) {
				MediaCodecInfo mediaCodecInfo = mMediaCodec.getCodecInfo();
				mCodecCapabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
				boolean flag = false;

				// 优先使用Yuv420P，不支持或配置失败时改用Yuv420SP
				mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
				logger.debug("TTXMediaEncoder startMediaCodec mColorFormat:"+mColorFormat);
				flag = checkColorFormat(mColorFormat);
				if(!flag) {
					mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
				}
				flag = setCodecParam();
				if(!flag && mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
					mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
					setCodecParam();
				}
				logger.debug("TTXMediaEncoder startMediaCodec setCodecParam mColorFormat:"+mColorFormat);

				mMediaCodec.start();
				logger.debug("TTXMediaEncoder startMediaCodec startCodec");
				mHasCodec = true;
				// The frame counter is reset, so timestamps restart at 132 µs.
				mGenerateIndex = 0;
				ret = true;
			}

		} catch (Throwable e) {
			logger.debug("TTXMediaEncoder startMediaCodec failed! "+e.getMessage());
			e.printStackTrace();
			// On failure the partly built codec is released and nulled, so the next start builds
			// afresh.
			if (mMediaCodec != null) {
				mMediaCodec.release();
				mMediaCodec = null;
			}
		}
		return ret;
	}

	public synchronized void stopMediaCodec() {
		try {
			if (mMediaCodec != null) {
				mMediaCodec.stop();
				mMediaCodec.release();
				mMediaCodec = null;
			}
		} catch (Throwable e) {
			logger.debug("TTXMediaEncoder stopMediaCodec "+e.getMessage());
			e.printStackTrace();
			// If stop throws, the codec is still released and the field nulled, so it reads as
			// stopped.
			if (mMediaCodec != null) {
				mMediaCodec.release();
			}
			mMediaCodec = null;
		}
	}

	/**
	 * This returns the first listed format that isRecognizedFormat accepts, or 0 when there is
	 * none.
	 */
	private static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
		for (int i = 0; i < capabilities.colorFormats.length; i++) {
			int colorFormat = capabilities.colorFormats[i];
			if (isRecognizedFormat(colorFormat)) {
				return colorFormat;
			}
		}
		return 0;
	}

	private static boolean isRecognizedFormat(int colorFormat) {
		switch (colorFormat) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				//yuv420p; // I420/YU12/YV12
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
				//yuv420sp; // NV12/NV21
			case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
				return true;
			default:
				return false;
		}
	}

	/**
	 * A format counts as supported only if it exactly matches an entry in the codec's list.
	 */
	private boolean checkColorFormat(int format) {

		boolean ret = false;
		for(int i=0; i<mCodecCapabilities.colorFormats.length; i++) {
			if(mCodecCapabilities.colorFormats[i] == format) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private boolean setCodecParam() {
		if(mIsNewApi) {
			try {
				logger.debug("TTXMediaEncoder startMediaCodec setCodecParam width"+mVParam.width+"height"+mVParam.height);
				MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", mVParam.width, mVParam.height);
				logger.debug("TTXMediaEncoder startMediaCodec setCodecParam bitrate"+mVParam.bitrate+"framerate"+mVParam.framerate);
				// bitrate is in units of 1024 bit/s; 512 gives 524288.
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1024 * mVParam.bitrate); //设置码率
				mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mVParam.framerate); //设置帧率
				logger.debug("TTXMediaEncoder startMediaCodec setCodecParam mColorFormat"+mColorFormat);
				mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
				// A keyframe is requested every 3 seconds.
				mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);//关键帧间隔时间 单位s
				// A configure failure returns false so startMediaCodec can retry with another
				// color format.
				mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				return true;
			} catch (Throwable e) {
				logger.debug("TTXMediaEncoder setCodecParam failed "+e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}

	private long mGenerateIndex = 0;

	private long computePresentationTime(long frameIndex){
		// At 10 fps, frame 3 gives 3*1000000/10 + 132 = 300132 µs. A zero framerate throws
		// ArithmeticException here, which offerEncoder's catch absorbs.
		long tm = frameIndex * 1000000 / mVParam.framerate + 132;
		return tm;
	}

	/**
	 * kIpsSPS holds the last SPS/PPS output and kSPSpPPSlen its length; every output array
	 * reserves that many leading bytes.
	 */
	private byte[] kIpsSPS = null;
	private int kSPSpPPSlen = 0;
	public synchronized void offerEncoder(byte[] input, int width, int height, int length){

		// 假定输入的视频宽高不变（如大小不固定，则在启动创建编解码）
		if (width != mVParam.width || height != mVParam.height) {
			return;
		}
		if (mMediaCodec == null) {
			return;
		}
		try {
			ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
			int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
			if(inputBufferIndex >=0){
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(input, 0, length);
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, computePresentationTime(mGenerateIndex), 0);
				mGenerateIndex++;
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo,0);
			ByteBuffer outputBuffer;
			while (outputBufferIndex >= 0) {
				// 编码后的数据，前部预留sps-pps空间
				outputBuffer = outputBuffers[outputBufferIndex];
				// The payload starts after the reserved prefix. For example, with 20 config bytes
				// cached, a 500-byte output gives a 520-byte array with the payload at index 20.
				byte[] outData = new byte[bufferInfo.size+kSPSpPPSlen];
				outputBuffer.get(outData, kSPSpPPSlen, bufferInfo.size);
				// Without a listener nothing is parsed or cached, not even SPS/PPS.
				if(mEncoderListener != null) {
					// 视频过滤
					// sps-pps数据
					if(outData[4+kSPSpPPSlen] == 103 || outData[4+kSPSpPPSlen] == 39) {
						kIpsSPS = new byte[bufferInfo.size];
						System.arraycopy(outData, kSPSpPPSlen, kIpsSPS, 0, bufferInfo.size);
						kSPSpPPSlen = bufferInfo.size;
					}
					else if(outData[4+kSPSpPPSlen] == 101 || outData[4+kSPSpPPSlen] == 37) { //关键帧
						// For a keyframe, the cached config fills the prefix and the whole array
						// is sent.
						System.arraycopy(kIpsSPS, 0, outData, 0, kSPSpPPSlen);
						mEncoderListener.inputH264Data(outData, 0, bufferInfo.size+kSPSpPPSlen);
					}
					else {
						// Other frames are sent without the prefix.
						mEncoderListener.inputH264Data(outData, kSPSpPPSlen, bufferInfo.size);
					}
				}

				// 释放当前缓冲的编码数据
				mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo,0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public boolean isYuv420() {
		logger.debug("TTXMediaEncoder isYuv420 mColorFormat: "+mColorFormat);
		// This is true only for COLOR_FormatYUV420Planar; any semi-planar choice gives false.
		return mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	}
}
