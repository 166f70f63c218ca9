/*
 * Bridges Java code and the native "ttxstream" library through JNI. Most methods are static
 * natives that run streaming, H.264/AAC encoding, alarms, talkback, push-to-talk groups, AAC file
 * decoding and image scaling. Several of them return a long handle from an open call, which the
 * matching calls then take and a close or free call ends. The instance Do* methods pass events on
 * to the one listener held in mStreamListener; when no listener is set they do nothing or return a
 * fixed default. The integer constants give names to codes for media types, resolutions, location
 * and coordinate systems, alarms and push-to-talk results.
 */
package net.renvonia.api;

public class NetStream {

	static {
		// A load failure is caught and dropped, so the class still loads without the library. Any
		// native method then throws UnsatisfiedLinkError when it is called, not when the class
		// loads.
		try {
			System.loadLibrary("ttxstream");
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static final int NET_SUCCESS = 0;
	public static final int NET_ERR_RUNNING = 8;

	public static final int TTX_MEDIA_AV = 1;
	public static final int TTX_MEDIA_TALKBACK = 2;
	public static final int TTX_MEDIA_LISTEN = 3;

	/**
	 * The resolution codes run from 1 to 6 with no code 0.
	 */
	public static final int TTX_RESOLUTION_QCIF = 1;
	public static final int TTX_RESOLUTION_CIF = 2;
	public static final int TTX_RESOLUTION_HD1 = 3;
	public static final int TTX_RESOLUTION_D1 = 4;
	public static final int TTX_RESOLUTION_720P = 5;
	public static final int TTX_RESOLUTION_1080P = 6;

	/**
	 * These names match the locationType and coorType parameters of AddAlarmInfo and
	 * UpdateLocation.
	 */
	public static final int TTX_LOC_TYPE_GPS = 0;
	public static final int TTX_LOC_TYPE_WIFI = 1;

	public static final int TTX_COOR_TYPE_WSG84 = 0;
	public static final int TTX_COOR_TYPE_GCJ02 = 1;
	public static final int TTX_COOR_TYPE_BD09 = 2;

	public static final int CUSTOM_ALARM_TYPE_REPORT_VIDEO = 44;

	public static final int CUSTOM_ALARM_TYPE_STOP_REPORT_VIDEO = 45;
	
	//视频通道 
	public static final  int TTX_MAX_CHANNEL = 16;
	
	public static final  int TTX_MAX_STREAM = 2;	
	
	//自定义告警
	public static final int TTX_ALARM_TYPE_CUSTOM			= 113;	//自定义
	
	/**
	 * Zero means success. The error codes run from 198 to 216 with no gaps, and 198 and 199 sit
	 * below the 200 block.
	 */
	public static final int TTX_PTT_SUC =0;
	
	public static final int TTX_PTT_ERR_PASSWORD  = 200; //密码错误
	public static final int TTX_PTT_ERR_ALREADY_LOGIN  = 201; //已经登录过
	public static final int TTX_PTT_ERR_NETWORK =202; //网络异常
	public static final int TTX_PTT_ERR_NO_TALK_RIGHT =203; //没有对讲权限
	public static final int TTX_PTT_ERR_OTHER_TALKING =204; //同组其他用户对讲
	public static final int TTX_PTT_ERR_GROUP_IDLE =205; //组空闲
	public static final int TTX_PTT_ERR_GROUP_NO_EXIST =206; //组不存在
	public static final int TTX_PTT_ERR_NO_GROUP_MEMBER =207; //无组成员
	public static final int TTX_PTT_ERR_TEMP_GROUP_EXIST =208; //已经建立过临时组
	public static final int TTX_PTT_ERR_NO_TEMP_GROUP =209; //没有临时组
	public static final int TTX_PTT_ERR_NO_RIGHT =210; //无权限
	public static final int TTX_PTT_ERR_DATABASE =211; //数据库错误 
	public static final int TTX_PTT_ERR_UNKOWN =212; //未知错误
	public static final int TTX_PTT_ERR_OFFLINE =213; //组内有成员不在线
	public static final int TTX_PTT_ERR_TERMINAL_NO_EXIST =214; //用户不存在
	public static final int TTX_PTT_ERR_TERMINAL_OFFLINE =215; //用户不在线
	public static final int TTX_PTT_ERR_TERMINAL_TALKING =216; //用户正在通话
	public static final int TTX_PTT_ERR_PLAY_RECORDING =198; //通话播放录音
	public static final int TTX_PTT_ERR_DUE_TALKING  = 199;
	
	/**
	 * This is the only native method on the instance; all the others are static.
	 */
	public native void SetJniEnv();
	
	/**
	 * Only one listener is held at a time. While it is null, each forwarding method falls back to
	 * its default.
	 */
	private NetStreamListener mStreamListener = null;
	
	/**
	 * This replaces any listener set before. Passing null detaches it, so later events are dropped
	 * or answered with defaults.
	 */
	public void setmStreamListener(NetStreamListener streamListener) {
		this.mStreamListener = streamListener;
	}

	// Callbacks invoked from native code, forwarded to the listener
	public void DoTtsVoice(String text) {
		// The field is read once into a local, so a null written by another thread between the
		// check and the call cannot cause a NullPointerException. The other forwarding methods
		// follow the same pattern.
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoTtsVoice(text);
		}
	}

	/**
	 * With no listener this returns an empty string, not null, so callers can use the result
	 * without a null check.
	 */
	public String DoConfig(int type, String name) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			return listener.DoConfig(type, name);
		}
		return "";
	}

	public void DoTransparent(int type, String data) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoTransparent(type, data);
		}
	}

	/**
	 * Only the file name is passed on; the listener gets no status or size.
	 */
	public void DoFileUploadFinished(String fileName) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoFileUploadFinished(fileName);
		}
	}

	/**
	 * With no listener this returns 1, which is not equal to NET_SUCCESS (0), so the request does
	 * not read as handled.
	 */
	public int DoMedia(int op, int channel, int media, int stream) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			return listener.DoMedia(op, channel, media, stream);
		}
		return 1;
	}

	public void DoSnapshot(int channel) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoSnapshot(channel);
		}
	}

	public void DoUpgradeDev(String file) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoUpgradeDev(file);
		}
	}

	public void DoControl(int control) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoControl(control);
		}
	}

	/**
	 * As with DoConfig, a missing listener gives an empty string.
	 */
	public String DoDevInfo(int type, String data) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			return listener.DoDevInfo(type, data);
		}
		return "";
	}

	public void DoPttTalk(int type, int index, int fromto) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoPttTalk(type, index, fromto);
		}
	}

	/**
	 * The array and len are passed on unchanged. Nothing here checks len against data.length, so
	 * the listener has to respect len itself.
	 */
	public void DoPttAacData(int code, int bitrates, int fromto, byte[] data, int len) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoPttAacData(code, bitrates, fromto, data, len);
		}
	}

	/**
	 * The call goes to the listener method spelled DoSwtichGroup. The name also matches the static
	 * native DoSwitchGroup, but Java picks by argument count: this one takes three ints and the
	 * native one takes four.
	 */
	public void DoSwitchGroup(int groupid, int index, int fromto) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoSwtichGroup(groupid, index, fromto);
		}
	}

	public void DoAppendToGroup(int groupid, int userid) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoAppendToGroup(groupid, userid);
		}
	}

	public void DoRemoveFromGroup(int groupid, int userid, int fromto) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoRemoveFromGroup(groupid, userid, fromto);
		}
	}

	public void DoUpdateGroupMember(int code) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoUpdateGroupMember(code);
		}
	}

	public void DoPttAacFile(int code, int bitrates, int fromto, String fullName) {
		NetStreamListener listener = this.mStreamListener;
		if (listener != null) {
			listener.DoPttAacFile(code, bitrates, fromto, fullName);
		}
	}

	/**
	 * Every method here has a forwarding method of the same name on the outer class, except
	 * DoSwtichGroup, which is reached through DoSwitchGroup. Whatever DoConfig, DoMedia and
	 * DoDevInfo return goes back through the forwarding method.
	 */
	public interface NetStreamListener {

		void DoTtsVoice (String  text);
		String DoConfig (int type, String name);
		
		void DoTransparent (int type, String data); //透明数据
		
		void DoFileUploadFinished (String fileName);
		
		int DoMedia(int op, int channel, int media, int stream); //media-流类型 stream-主次码流
		
		void DoSnapshot(int channel);
		
		void  DoUpgradeDev (String file ); 
		
		void DoControl (int control);
		
		String DoDevInfo (int type, String data);
		
		void DoPttTalk (int type, int index, int fromto);
		
		void DoPttAacData (int code, int bitrates, int fromto, byte[] data, int len);
		
		void DoSwtichGroup(int groupid, int index, int fromto);
		
	
		void DoAppendToGroup(int groupid, int userid);

		void DoRemoveFromGroup(int groupid, int userid, int fromto);

		void DoUpdateGroupMember(int code);

		void DoPttAacFile(int code, int bitrates, int fromto, String fullName);
	}
	
	//直播
		public native static int StartWork(String ip, String id, int chn, int stream);
		/**
		 * This takes no arguments, so it stops whatever stream StartWork started, without naming a
		 * channel.
		 */
		public native static int StopWork();
		/**
		 * The long returned here is an encoder handle. X264SetParam and X264InputYuvBuffer take no
		 * handle, but X264FreeEncoder does, and it must get this value to free the encoder.
		 */
		public native static long X264OpenEncoder();
		public native static int X264SetParam(int param, int p2, int p3, int p4);
		/**
		 * The frame array is passed in together with the YUV buffer. Its size is not checked on
		 * the Java side.
		 */
		public native static int X264InputYuvBuffer(byte[] yuv, int len, int width, int height, int timestamp, byte[] frame);
		public native static int X264FreeEncoder(long x264);
	
		//视频流
		public native static int InputH264Frame(int mediatype, int frametype, byte[] data, int len, int timestamp);
		
				
		//audio
		public native static int InputAacData(int mediatype, byte[] data, int len);
		
		/**
		 * Unlike InputAacData, this takes no media type.
		 */
		public native static int InputPcmData(byte[] data, int len);
		
		/**
		 * StartAudioEncode and StopAudioEncode take no arguments and form a start/stop pair.
		 */
		public native static int StartAudioEncode();
		
		public native static int StopAudioEncode();
		
			
		//设置
		public native static void SetSnapshotFile(int cmd, String file);
		
		/**
		 * This sets several paths at once plus a flag, next to the older SetRecPath further down.
		 */
		public native static int SetRecPathEx(String savePath, String recordPath, String recordBak, boolean flag);
		public native static int SetSoundPath(String soundPath, long reserve);
		
		public native static int  SetNetworkInfo(int type, String data); //网络信息
  
		/**
		 * There are twelve parameters in a fixed order. locationType and coorType take the
		 * TTX_LOC_TYPE_* and TTX_COOR_TYPE_* values, and location is passed as text.
		 */
		public native static int  AddAlarmInfo (int type, int channel, int param, int size, int direction, int high, int wifi, int satellite, int acc, 
				int locationType, int coorType, String location); //告警/状态信息  
		
		public native static int  SetResolution(int channel, int major, int resolution); 
		
		public native static int  SetMediaInfo(int channel, int major, int subtype);
		
		public native static int  UploadLastRecord();
		
		public native static int  UploadJpegFile(String fileName);
		
		/**
		 * This takes the position as two doubles with a location type, unlike AddAlarmInfo, which
		 * takes the location as a string.
		 */
		public native static int  UpdateLocation(int locationType, double x, double y, int speed, int direction, int high, int satellit);
		
		public native static int  GetLoginSuc();
		
		public native static int  SetYuv420TimeMark(byte[] yuv, int width, int height);
		
		public native static int  SetGpsInterval(int second);
	
		public native static int  SetDeviceInfo(int type, int data);
	
		public native static int  StorageRecord(int channel);

		public native static int  StorageSound(int channel);

		public native static int  SetPicCaptureType(int type);
		
		public native static int  SetReconnNow();

		public native static int  SetRecordStream(int channel, int mainType);
		
		public native static int  UploadLastSound(long maxsize);
		
		public native static int  SetAccStatus(boolean on);

		public native static int  SendTransparent(int type, String data);
		
		public native static int  SetDeviceAttribute(int op);
		
		/**
		 * UnInitialize and Initialize are a pair. Initialize takes a path and a flag for starting
		 * a new log.
		 */
		public native static void UnInitialize();
		
		public native static void Initialize(String path, boolean newLog);
	
		/**
		 * The name is spelled UploadReordFile and must be called that way, because the native
		 * symbol follows it.
		 */
		public native static int  UploadReordFile(String filename);
		
		public native static int SetRecordIsOsdTime(boolean enable);
		
		//对讲
		public native static int TBStartTalkback();
		public native static int TBStopTalkback();
		public native static int TBGetWavFormat(int[] format);
		public native static int TBGetWavData(byte[] buff, int len);
		public native static int TBSendWavData(byte[] buff, int len);
		public native static int TBSendAudioIntercom(int channel);
		
		
		public native static int SendAudioIntercom(int bitrates);
		
		//回显设置
		public native static int SetEchoParam(boolean enable, int delaytime);
		
		
		
		/**
		 * These four take plain group ids and audio arguments; none of them takes a handle.
		 */
		public native static int PttRequireTalk(int groupid);
		public native static int PttRecordAudio(int groupid, int fromto);
		public native static int PttInputAacFrame(byte[] data, int len);
		public native static int PttSendTts(int groupid, int bitrates, int fromto, String text);
		
		/**
		 * Add and delete use the same three ints: group id, user id and sort id.
		 */
		public native static int AddTempGroupMember(int groupid, int userid, int sortid);
		public native static int DelTempGroupMember(int groupid, int userid, int sortid);

		public native static int CreateTempGroup(int groupid, int groutype, int usercount, String userlist);
		public native static int RemoveTempGroup(int groupid);
		/**
		 * This overload takes four ints. The three-int instance method with the same name forwards
		 * to the listener instead.
		 */
		public native static int DoSwitchGroup(int groupid, int groutype, int isalarm, int isvideo);
		
		public native static int PttTalkGetWavFormat(int[] format);
		public native static int PttTalkGetWavData(byte[] buff, int len);
		
		/**
		 * The long returned here is a file handle. The other AF calls take it, and AFCloseAacFile
		 * releases it. AFIsFileEnd lets a read loop built on AFGetWavData tell when to stop.
		 */
		public native static long AFOpenAacFile(String fullName);
		public native static int AFCloseAacFile(long handle);
		public native static int AFGetWavData(long handle, byte[] buff, int len);
		public native static int AFGetWavFormat(long handle, int[] format);
		public native static int AFIsFileEnd(long handle);
		
	    /**
	     * The caller provides the byte buffer and its length, in the same form as the other
	     * buffer-filling calls.
	     */
	    public native static int GetRecFileTimeInfo(String file, byte[] data, int len);

		public native static int SetRecPath(String path, String data, String sound, long reserver);
		
		/**
		 * This returns a long handle for a scaler set up with source and target size and format,
		 * plus picture settings. SwsScale takes the handle for each frame, and SwsClose releases
		 * it.
		 */
		public native static long SwsOpen(int srcW, int ssrcH, int srcFmt, int dstW, int dstH, int dstFmt, int method, int bright, int contrast, int satural, int p1, int p2);
		public native static int SwsScale(long handle, byte[] src, int srcStride, int srcH, byte[] dst, int dstStride, int dstH);
		public native static int SwsClose(long handle);
		
		
}
