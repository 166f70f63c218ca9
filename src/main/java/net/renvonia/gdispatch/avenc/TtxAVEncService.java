package net.renvonia.gdispatch.avenc;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.api.NetStream;
import net.renvonia.common.play.AudioCapture;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.VideoParam;

/**
 * The phone's media as a terminal. Per channel a TtxVideoCapture (the camera, or YUV put in by a client) feeds one
 * TtxVideoEncoder per stream, whose H.264 goes to NetStream; encoders run while the platform views the stream
 * (DoMedia) or the camera records. The microphone goes to NetStream while video is live, the platform listens or
 * talks back, or a sound is being recorded; TtxTalkback plays the platform's voice.
 */
public class TtxAVEncService {

	private static final Logger logger = LoggerFactory.getLogger();
	private static final int[] WIDTH = {320, 640, 1280, 1920};
	private static final int[] HEIGHT = {240, 480, 720, 1080};
	private static final int[] RESOLUTION = {NetStream.TTX_RESOLUTION_CIF, NetStream.TTX_RESOLUTION_D1,
			NetStream.TTX_RESOLUTION_720P, NetStream.TTX_RESOLUTION_1080P};
	private static final int CHN = NetStream.TTX_MAX_CHANNEL;
	private static final int STREAM = NetStream.TTX_MAX_STREAM;
	private static TtxAVEncService instance = null;

	private Context mContext = null;
	private int mChnCount = 1;
	private boolean mUsedCamera = true;
	private boolean mVideoEncode = true;
	private boolean mRecordCamera = false;
	private boolean mRecordSound = false;
	private boolean mCapturing = false;
	private volatile int mAmplitude = 0;
	private long mStartTime = System.currentTimeMillis();
	private final TtxVideoCapture[] mCapture = new TtxVideoCapture[CHN];
	private final TtxVideoEncoder[][] mEncoder = new TtxVideoEncoder[CHN][STREAM];
	private final boolean[][] mLiving = new boolean[CHN][STREAM];
	private final boolean[] mListen = new boolean[CHN];
	private final boolean[] mCameraOn = new boolean[CHN];
	private final TtxTalkback mTalkback = new TtxTalkback();
	private final AudioCapture mAudioCapture = new AudioCapture();

	public static synchronized TtxAVEncService getInstance() {
		if (instance == null) {
			instance = new TtxAVEncService();
		}
		return instance;
	}

	/** resolution 0..3 = 320x240, 640x480, 1280x720, 1920x1080; bitrate (kbps) from quality 0..3. */
	public static VideoParam S_getVideoParam(Context context, int chn, int stream) {
		SharedPreferences settings = context.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		VideoParam vp = new VideoParam();
		int resolution = settings.getInt(String.format("video_resolution_chn%d_stream%d", chn, stream),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_RESOLUTION[stream]);
		if (resolution < 0 || resolution >= 4) {
			resolution = 1;
		}
		int quality = settings.getInt(String.format("video_quality_chn%d_stream%d", chn, stream),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_QUALITY[stream]);
		if (quality < 0 || quality > 3) {
			quality = 2;
		}
		vp.framerate = settings.getInt(String.format("video_framerate_chn%d_stream%d", chn, stream),
				GDispatchApp.PREFERENCES_DEFAULT_VIDEO_FRAMERATE[stream]);
		vp.resolution = resolution;
		vp.quality = quality;
		vp.bitrate = GDispatchApp.PREFERENCES_quality_items[resolution][quality];
		vp.width = WIDTH[resolution];
		vp.height = HEIGHT[resolution];
		return vp;
	}

	public void startWork(Context context) {
		mContext = context;
		mStartTime = System.currentTimeMillis();
		// probes the hardware encoder: sets TtxVideoCodec.gHasCodec / gIsYuv420, else x264 in NetStream is used
		new TtxVideoCodec().tryInitEncoder();
	}

	public synchronized void stopWork() {
		for (int chn = 0; chn < CHN; chn++) {
			mListen[chn] = false;
			for (int s = 0; s < STREAM; s++) {
				mLiving[chn][s] = false;
			}
			if (mCapture[chn] != null) {
				updateChannel(chn);
			}
		}
		mRecordCamera = false;
		mRecordSound = false;
		mTalkback.stopTalkback();
		updateAudio();
	}

	public int getChnCount() {
		return mChnCount;
	}

	public void setChnCount(int count) {
		mChnCount = count;
	}

	public synchronized void setUsedCamera(boolean flag) {
		mUsedCamera = flag;
		updateAll();
	}

	/** false: the video comes already encoded through inputH264Data. */
	public synchronized void setVideoEncode(boolean flag) {
		mVideoEncode = flag;
		updateAll();
	}

	/** isStream: the recording takes the live stream; isCamera: the camera records even when nobody views. */
	public synchronized void setRecord(boolean isStream, boolean isCamera) {
		mRecordCamera = isCamera;
		for (int chn = 0; chn < mChnCount; chn++) {
			NetStream.SetRecordStream(chn, isStream ? 1 : 0);
			updateChannel(chn);
		}
	}

	public synchronized boolean IsVideoLiving(int chn, int stream) {
		return chn >= 0 && chn < CHN && stream >= 0 && stream < STREAM && mLiving[chn][stream];
	}

	public boolean IsTalkback() {
		return mTalkback.isTalkback();
	}

	public synchronized boolean IsAudioListen(int chn) {
		return chn >= 0 && chn < CHN && mListen[chn];
	}

	public void AppCreateCamera(int chn) {
		capture(chn).AppCreateCamera();
	}

	public void AppReleaseCamera(int chn) {
		capture(chn).AppReleaseCamera();
	}

	public void initCameraPreview(int chn, int width, int height) {
		capture(chn).initCameraPreview(width, height);
	}

	public void freeCameraPreview(int chn) {
		capture(chn).freeCameraPreview();
	}

	/** A whole NV21 frame of count bytes from a client's camera. */
	public int InputYv12Buf(int chn, byte[] data, boolean isNative, int width, int height, int count) {
		return capture(chn).inputNV21Data(isNative, data, width, height, count);
	}

	/** A frame in packets (see TtxVideoCapture.inputYv12Data). */
	public boolean inputYv12Data(int chn, int nv21Index, int packIndex, int packCount, byte[] buffer,
			boolean isNative, int offset, int length, int width, int height) {
		return capture(chn).inputYv12Data(nv21Index, packIndex, packCount, buffer, isNative, offset, length, width,
				height);
	}

	/** H.264 encoded by the client, in packets (see TtxVideoEncoder.inputH264Data). */
	public boolean inputH264Data(int chn, int stream, int naluIndex, int packIndex, int packCount, byte[] buffer,
			int offset, int length, int naluLength) {
		return encoder(chn, stream).inputH264Data(naluIndex, packIndex, packCount, buffer, offset, length, naluLength);
	}

	public boolean inputAacData(int chn, byte[] data, int pts) {
		return NetStream.InputAacData(chn, data, data.length) == NetStream.NET_SUCCESS;
	}

	/** 0 keeps the current value. */
	public void updateMediaEncoder(int chn, int stream, int framerate, int bitrate) {
		encoder(chn, stream).setEncodeParam(bitrate, framerate);
	}

	public void doChangeResolution(int chn, int stream, int resolution) {
		if (resolution < 0 || resolution >= WIDTH.length) {
			return;
		}
		encoder(chn, stream).setEncodeSize(WIDTH[resolution], HEIGHT[resolution]);
		NetStream.SetResolution(chn, stream, RESOLUTION[resolution]);
	}

	/** Largest sample since the last call, like MediaRecorder.getMaxAmplitude. */
	public int GetAudioRecorderAmplitude() {
		int amplitude = mAmplitude;
		mAmplitude = 0;
		return amplitude;
	}

	public synchronized void initAudioAndEncoder() {
		NetStream.StartAudioEncode();
		mRecordSound = true;
		updateAudio();
	}

	public synchronized void freeAudioAndEncoder() {
		mRecordSound = false;
		updateAudio();
		NetStream.StopAudioEncode();
	}

	/** start: 0 stop, 1 start, 2 switch the channel to this stream. */
	public void DoMedia(int type, int chn, int stream, int start) {
		logger.debug("TtxAVEncService DoMedia type:" + type + ",chn:" + chn + ",stream:" + stream + ",start:" + start);
		if (type == NetStream.TTX_MEDIA_TALKBACK) {
			if (start > 0) {
				mTalkback.startTalkback();
			} else {
				mTalkback.stopTalkback();
			}
		} else if (chn < 0 || chn >= CHN || stream < 0 || stream >= STREAM) {
			return;
		} else if (type == NetStream.TTX_MEDIA_LISTEN) {
			synchronized (this) {
				mListen[chn] = start > 0;
			}
		} else {
			synchronized (this) {
				for (int s = 0; s < STREAM; s++) {
					if (s == stream) {
						mLiving[chn][s] = start > 0;
					} else if (start == 2) {
						mLiving[chn][s] = false;
					}
				}
				updateChannel(chn);
			}
		}
		updateAudio();
	}

	public void DoSnapshot(int chn) {
		capture(chn).DoSnapshot();
	}

	private synchronized TtxVideoCapture capture(int chn) {
		if (mCapture[chn] == null) {
			TtxVideoCapture capture = new TtxVideoCapture();
			capture.setChannel(chn);
			capture.setUsedFrontCamera(chn == 1);
			capture.setCaptureListener(new TtxVideoCapture.TtxVideoCaptureListener() {
				@Override
				public void initCapture(int channel, int width, int height) {
					for (int s = 0; s < STREAM; s++) {
						encoder(channel, s).initCaptureParam(width, height);
					}
				}

				@Override
				public void freeCapture() {
				}
			});
			mCapture[chn] = capture;
		}
		return mCapture[chn];
	}

	private synchronized TtxVideoEncoder encoder(int chn, int stream) {
		if (mEncoder[chn][stream] == null) {
			TtxVideoEncoder encoder = new TtxVideoEncoder();
			encoder.setChannel(chn);
			encoder.setStream(stream);
			encoder.setEncoderListener(mEncoderListener);
			if (mContext != null) {
				VideoParam vp = S_getVideoParam(mContext, chn, stream);
				encoder.setEncodeSize(vp.width, vp.height);
				encoder.setEncodeParam(vp.bitrate, vp.framerate);
			}
			mEncoder[chn][stream] = encoder;
		}
		return mEncoder[chn][stream];
	}

	private void updateAll() {
		for (int chn = 0; chn < CHN; chn++) {
			if (mCapture[chn] != null) {
				updateChannel(chn);
			}
		}
	}

	/** Runs the encoders that are wanted and keeps the camera open while any of them is. */
	private synchronized void updateChannel(int chn) {
		boolean camera = false;
		for (int s = 0; s < STREAM; s++) {
			boolean run = mLiving[chn][s] || (s == 0 && mRecordCamera);
			TtxVideoEncoder encoder = encoder(chn, s);
			encoder.setLiving(mLiving[chn][s]);
			if (run && mVideoEncode) {
				encoder.startEncoder();
				encoder.setRunEncode(true);
			} else {
				encoder.setRunEncode(false);
				encoder.stopEncoder();
			}
			camera |= run && mVideoEncode && mUsedCamera;
		}
		if (camera != mCameraOn[chn]) {
			mCameraOn[chn] = camera;
			if (camera) {
				capture(chn).createCameraView();
			} else {
				capture(chn).releaseCameraView();
			}
		}
	}

	private synchronized void updateAudio() {
		boolean need = mRecordSound || mTalkback.isTalkback();
		for (int chn = 0; chn < CHN; chn++) {
			need |= mListen[chn] || mLiving[chn][0] || mLiving[chn][1];
		}
		if (need && !mCapturing) {
			boolean k16 = mContext != null && mContext.getSharedPreferences("net.renvonia.gdispatch_cmsv9",
					Context.MODE_PRIVATE).getBoolean("audio_samples_16k", false);
			mCapturing = mAudioCapture.start(k16 ? 16000 : 8000, mCaptureListener);
		} else if (!need && mCapturing) {
			mAudioCapture.stop();
			mCapturing = false;
		}
	}

	private final AudioCapture.CaptureListener mCaptureListener = new AudioCapture.CaptureListener() {
		@Override
		public void onCaptureData(byte[] data, int length) {
			int max = mAmplitude;
			for (int i = 0; i + 1 < length; i += 2) {
				max = Math.max(max, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
			}
			mAmplitude = max;
			if (mTalkback.isTalkback()) {
				NetStream.TBSendWavData(data, length);
			}
			boolean input = mRecordSound;
			for (int chn = 0; chn < CHN; chn++) {
				input |= mListen[chn] || mLiving[chn][0] || mLiving[chn][1];
			}
			if (input) {
				NetStream.InputPcmData(data, length);
			}
		}
	};

	private final TtxVideoEncoder.TtxVideoEncoderListener mEncoderListener = new TtxVideoEncoder.TtxVideoEncoderListener() {
		@Override
		public boolean readYuvBuffer(int channel, int stream, byte[] buffer, int bufSize) {
			TtxVideoCapture capture = mCapture[channel];
			return capture != null && capture.readYuv420Buf(stream, buffer, bufSize);
		}

		@Override
		public void inputH264Data(int channel, int stream, byte[] buffer, int offset, int bufSize) {
			byte[] data = buffer;
			if (offset != 0) {
				data = new byte[bufSize];
				System.arraycopy(buffer, offset, data, 0, bufSize);
			}
			// NAL type after the 4-byte start code: 5 IDR, 7 SPS (which leads a key frame)
			int nal = bufSize > 4 ? data[4] & 0x1f : 0;
			NetStream.InputH264Frame(channel * STREAM + stream, nal == 5 || nal == 7 ? 1 : 0, data, bufSize,
					(int) (System.currentTimeMillis() - mStartTime));
		}
	};
}
