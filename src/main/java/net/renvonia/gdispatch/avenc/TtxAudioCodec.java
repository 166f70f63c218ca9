/*
 * Wraps an Android MediaCodec AAC-LC encoder set up for 8 kHz mono input at 16000 bit/s.
 * initAudioCodec must run before offerEncoder. offerEncoder pushes one PCM chunk in and drains
 * whatever output is ready. freeAudioCodec stops and releases the encoder so that initAudioCodec
 * can build a new one. The frame counter mGenerateIndex is reset on each init and drives the
 * presentation timestamps.
 */
package net.renvonia.gdispatch.avenc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TtxAudioCodec{

	private MediaCodec mediaCodec;  
    private String          MIME               = "audio/mp4a-latm";
    private int             bitrateM           = 16000;
    private int             sampleRate         = 8000;
    private int mGenerateIndex;
    
    public TtxAudioCodec() {
		super();
	}

	/*
	 * 初始化编码器
	 */
	public boolean initAudioCodec() throws IOException {
        // When an encoder already exists this returns false and leaves it untouched; call
        // freeAudioCodec first to rebuild it.
        if (mediaCodec == null) {
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(MIME, sampleRate, 1/*1表示mono（单声道），2表示stereo（立体声）*/);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);//AACObjectLC
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrateM);

			mediaCodec =  MediaCodec.createEncoderByType(MIME);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mediaCodec.start();
			mGenerateIndex = 0;
			return true;
        }
		return false;
	}

	/*
	 * 计算时间戳
	 */
	private long computePresentationTime(long frameIndex){
		// Each frame advances by 1024 samples; frame 2 gives 2*1024*1000000/8000 + 132 = 256132
		// microseconds, so frames are 128000 µs apart.
		return frameIndex * 1024 * 1000000 / sampleRate + 132;
		//每帧固定1024个采样点，参数为帧序号（从0开始，每帧递增1），采样率为8k
	}

	/*
	 * 编码函数
	 */
	public synchronized void offerEncoder(byte[] input, int length){

		// Before initAudioCodec the codec is null, so the calls below throw and the catch only
		// prints the trace.
		try {
			ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
			ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
			// Timeout -1 blocks until an input buffer frees; a length larger than the buffer makes
			// put throw, which is caught below.
			int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
			if(inputBufferIndex >= 0){
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(input, 0, length);
				mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, computePresentationTime(mGenerateIndex), 0);
				mGenerateIndex++;
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Timeout 0 only polls, so encoded output can surface one or more calls after its
			// input.
			int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,0);
			while (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				Log.d("gdispatch", "audio codec offerEncoder length="+bufferInfo.size);

				// The encoded bytes are not copied out; only their size is logged before the
				// buffer is handed back to the codec.
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
			}

		}catch (Throwable t){
			t.printStackTrace();
		}

	}

	/*
	 * 释放资源
	 */
	public void freeAudioCodec(){
		if(mediaCodec != null){
			mediaCodec.stop();
			mediaCodec.release();
			mediaCodec = null;
		}
	}

}
