/*
 * Serves as the binder implementation of the TtxNetwork interface. Almost every method forwards
 * its arguments to one of three places: the static NetStream calls, the TtxAVEncService singleton
 * for camera, audio and encoding, or the TtxNetInterface singleton for server, GPS and
 * push-to-talk state. The little logic kept here turns booleans into 1 or 0, reads a login status
 * of 0 as online, and turns a zero-terminated native buffer into a String. It also runs the
 * push-to-talk busy checks before any native request and keeps the talking and recording flags in
 * step with the result. When clients in other processes call these methods, the calls arrive on
 * binder threads.
 */
package net.renvonia.gdispatch.service;

import android.os.RemoteException;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.Arrays;

import net.renvonia.api.NetStream;
import net.renvonia.gdispatch.avenc.TtxAVEncService;

public class TtxNetBind extends TtxNetwork.Stub {

	/** 日志类 */
	private final static Logger logger = LoggerFactory.getLogger();
	
	/** 网络服务 */
	private TtxNetService mNetService = null;
	
	/** 构造函数 */
	public TtxNetBind() {
		
	}
	
	/**
	 * mNetService is only stored and returned; no method in this class reads it.
	 */
	public TtxNetService getNetService() {
		return mNetService;
	}

	public void setNetService(TtxNetService netService) {
		this.mNetService = netService;
	}
	
	public int SetYuv420TimeMark(byte[] pData, int nSize, int nLen_fill_data) {
		return NetStream.SetYuv420TimeMark(pData,nSize,nLen_fill_data);
	}

	@Override
	public int InputPcmData(byte[] pData, int nPacketSize) {
		return NetStream.InputPcmData(pData,nPacketSize);
	}

	public int SetRecPath(String strRecPath, String vrName, String purpose,long dwMaxFileSize) {
		return NetStream.SetRecPath(strRecPath,vrName,purpose,dwMaxFileSize);
	}
	
	public int TBSendAudioIntercom(int nFlag) {
		return NetStream.TBSendAudioIntercom(nFlag);
	}

	public int TBStartTalkback() {
		return NetStream.TBStartTalkback();
	}

	public int TBStopTalkback() {
		return NetStream.TBStopTalkback();
	}

	public int TBGetWavFormat(int[] pWavFormat) {
		return NetStream.TBGetWavFormat(pWavFormat);
	}

	public int TBGetWavData(byte[] pWavData, int nSize) {
		return NetStream.TBGetWavData(pWavData,nSize);
	}

	public int TBSendWavData(byte[] wavdata, int bufferlen) {
		return NetStream.TBSendWavData(wavdata,bufferlen);
	}

	@Override
	public void setServerAndAccount(String serverIP,String account) {
		TtxNetInterface.getInstance().setServerAndAccount(serverIP, account);
	}

	@Override
	public void setUsedCamera(boolean flag) {
		TtxAVEncService.getInstance().setUsedCamera(flag);
	}
	
	@Override
	public void setVideoEncode(boolean flag) {
		TtxAVEncService.getInstance().setVideoEncode(flag);
	}

	@Override
	public void setMediaInfo(int width,int height,int framerate) {
		NetStream.SetMediaInfo(width, height, framerate);
	}

	@Override
	public void setChnCount(int chn_cnt) {
		TtxAVEncService.getInstance().setChnCount(chn_cnt);
	}

	@Override
	public void setGpsInterval(int time) {
		TtxNetInterface.getInstance().setGpsInterval(time);
	}

	@Override
	public void setRecord(boolean isStream, boolean isCamera) {
		TtxAVEncService.getInstance().setRecord(isStream, isCamera);
	}

	@Override
	public boolean isOnline() {
		int nLoginSuc = NetStream.GetLoginSuc();
		// Only a status of exactly 0 counts as online; every other value returns false.
		return nLoginSuc == 0;
	}

	@Override
	public boolean IsVideoLiving(int iChnIdx,int vtype) {
		return TtxAVEncService.getInstance().IsVideoLiving(iChnIdx,vtype);
	}

	@Override
	public boolean IsTalkback() {
		return TtxAVEncService.getInstance().IsTalkback();
	}

	@Override
	public boolean IsAudioListen(int iChnIdx) {
		return TtxAVEncService.getInstance().IsAudioListen(iChnIdx);
	}

	@Override
	public double getLastLongitude() {
		return TtxNetInterface.getInstance().getLastLongitude();
	}

	@Override
	public double getLastLatitude() {
		return TtxNetInterface.getInstance().getLastLatitude();
	}

	@Override
	public int uploadJpegFile(int chn, String path) {
		return NetStream.UploadJpegFile(path);
	}

	@Override
	public int storageRecord(int iChnIdx,boolean isMotion) {
		// The motion flag reaches the native call as 1 for true and 0 for false.
		return NetStream.StorageRecord(isMotion==true ? 1 : 0);
	}

	@Override
	public int SendAudioIntercom(boolean isIntercom) {
		return NetStream.SendAudioIntercom(isIntercom==true ? 1 : 0);
	}

	@Override
	public int AddAlarmInfo(int nLatBig, int nLatLitte, int nLonBig,int nLonLitte, 
			                int nAlaType, int nAlaLev, int nAlaTime,
			                int nVehVel, int nDirAng, int nPlatState, int nAlaState,
			                String strUserDefine) {
		return NetStream.AddAlarmInfo(nLatBig,nLatLitte,nLonBig,nLonLitte,nAlaType,
				                      nAlaLev,nAlaTime,nVehVel,nDirAng,nPlatState,
				                      nAlaState,strUserDefine);
	}

	@Override
	public int UploadLastRecord() {
		return NetStream.UploadLastRecord();
	}

	@Override
	public void AppCreateCamera(int nCameraIndex) {
		TtxAVEncService.getInstance().AppCreateCamera(nCameraIndex);
	}

	@Override
	public void AppReleaseCamera(int nCameraIndex) {
		TtxAVEncService.getInstance().AppReleaseCamera(nCameraIndex);
		
	}

	@Override
	public void initCameraPreview(int width, int height,int format) {
		TtxAVEncService.getInstance().initCameraPreview(width,height,format);	
	}

	@Override
	public void freeCameraPreview(int all) {
		TtxAVEncService.getInstance().freeCameraPreview(all);
	}

	@Override
	public int inputYv12Buf(int iChnIdx, byte[] yuvdata,boolean isMotion,
			                int image_width, int image_height, int tvoffset) {
		return TtxAVEncService.getInstance().InputYv12Buf(iChnIdx,yuvdata,isMotion,
				                                          image_width,image_height,tvoffset);
	}

	@Override
	public boolean inputYv12Data(int index, int format, int rotation, int flags,
			byte[] buffer, boolean isMotion, int width, int height, int stride,
			int tvoffset) {
		return TtxAVEncService.getInstance().inputYv12Data(index, format, rotation, 
				                                           flags, buffer, isMotion, width, 
				                                           height, stride, tvoffset);
	}

	@Override
	public boolean inputH264Data(int index, int format, int flags, int width,
			int height, byte[] buffer, int length, int pts, int tvoffset) {
		return TtxAVEncService.getInstance().inputH264Data(index, format, flags,
				                                           width, height, buffer, 
				                                           length, pts, tvoffset);
	}

	@Override
	public boolean inputAacData(int index, byte[] data, int pts) {
		return TtxAVEncService.getInstance().inputAacData(index, data, pts);
	}

	@Override
	public void doChangeFrameRate(int index, int width, int height) {
		// doChangeFrameRate and doChangeBitrate make the same updateMediaEncoder call and differ
		// only in slot order. Frame rate puts height in the third argument with 0 in the fourth,
		// and bitrate puts 0 in the third with height in the fourth.
		TtxAVEncService.getInstance().updateMediaEncoder(index, width, height, 0);
	}

	@Override
	public void doChangeBitrate(int index, int width, int height) {
		TtxAVEncService.getInstance().updateMediaEncoder(index, width, 0, height);
	}

	@Override
	public void doChangeResolution(int index, int width, int height) {
		TtxAVEncService.getInstance().doChangeResolution(index, width, height);
	}

	@Override
	public String GetRecFileTimeInfo(String strFileName) {
		
		// The native call writes into a fixed 256-byte buffer, and the buffer size is passed along
		// so the write stays within it.
		byte[] pTimeInfo = new byte[256];
		int nSize = 256;         
		
		// Because the buffer is zero-filled, a native call that writes nothing gives a length of 0
		// and so an empty String.
		Arrays.fill(pTimeInfo, (byte) 0);
		NetStream.GetRecFileTimeInfo(strFileName,pTimeInfo,nSize);
		
		int length=0;	                      
		// The String ends at the first zero byte. If the native side writes "0830" followed by a
		// zero, length becomes 4. If no zero byte appears, all 256 bytes are kept.
		for (int i = 0; i < pTimeInfo.length; i++) {	
		    if (pTimeInfo[i] == 0) {
		        break;
		    }	
		    length++;	
		}	
		byte[] realByte = new byte[length];	
			
		System.arraycopy(pTimeInfo, 0, realByte, 0, length);	
			
		// The bytes are decoded with the platform default charset.
		String kv = new String(realByte);
		return kv;
	}

	@Override
	public int uploadRecordFile(int chn, String path) {
		return NetStream.UploadReordFile(path);
	}

	@Override
	public void SetAccStatus(boolean accStatus) {
		TtxNetInterface.getInstance().setAccStatus(accStatus);
	}
	
	@Override
	public void SetRecordVideoStatus(int totalAmount, int recordSatus){
		TtxNetInterface.getInstance().SetRecordVideoStatus(totalAmount,recordSatus);
	}

	@Override
	public int GetAudioRecorderAmplitude() {
		return TtxAVEncService.getInstance().GetAudioRecorderAmplitude();
	}

	@Override
	public void StartRecordSound() {
		TtxAVEncService.getInstance().initAudioAndEncoder();	
	}

	@Override
	public void StopRecordSound() {
		TtxAVEncService.getInstance().freeAudioAndEncoder();
		
	}

	@Override
	public int storageRecordSound(int iChnIdx, boolean isMotion) {
		// The motion flag becomes 1 or 0 in the same way as in storageRecord.
		return NetStream.StorageSound(isMotion==true ? 1 : 0);
	}

	@Override
	public int UploadLastRecordSound(long name) {
		return NetStream.UploadLastSound(name);
	}

	@Override
	public int PttRequireTalk(int nTalk) {
		// A positive nTalk asks to start talking, and zero or below asks to stop. A start request
		// is tested against three busy states in fixed order, and the first one that matches is
		// returned without any native call: 199 for talkback in progress, 198 for another party
		// recording, and 204 for another party talking. For example, with talkback idle and
		// another party recording, the method returns 198 and the talking flag is left as it was.
		int nRet = 0;
		
		// 申请对讲时判断回传应答码
		if(nTalk <= 0){
			nRet = 0;
		}
		// 正在对讲中
		else if(TtxAVEncService.getInstance().IsTalkback()){
			nRet = 199;
		}
		// 音频被他人录音
	    else if(TtxNetInterface.getInstance().getPttOtherRecording()){
	    	nRet = 198;
		}
		// 音频被他人转发
	    else if(TtxNetInterface.getInstance().getPttOtherTalking()){
	    	nRet = 204;
	    }else{
	    	nRet = 0;
	    }
	    
		if(nRet == 0){
			// 从libTtxNet中转入至对讲申请调用
			nRet = NetStream.PttRequireTalk(nTalk);	
			
			// After a start, the talking flag is set only when the native call returns 0. A stop
			// clears the flag whatever the native call returns.
			if(nTalk > 0){
				if(nRet == 0){
					//设置对讲被唤醒标志
					TtxNetInterface.getInstance().setPttCurTalking(true);	
				}
			}else{
				//如果是停止转发,则取消转发标志
				TtxNetInterface.getInstance().setPttCurTalking(false);	
			}
		}
		
	    return nRet;
	}

	@Override
	public int PttRecordAudio(int nLength, boolean isFinish) {
		// A positive nLength starts recording and goes through the same ordered busy checks as
		// PttRequireTalk: 199, then 198, then 204. A length of zero or below skips the checks and
		// goes straight to the native call.
		int nRet = 0;
		if(nLength > 0){
			// 正在对讲中
			if(TtxAVEncService.getInstance().IsTalkback()){
				nRet = 199;
			}
			// 音频被他人录音
		    else if(TtxNetInterface.getInstance().getPttOtherRecording()){
				nRet = 198;
			}
			// 音频被他人转发
		    else if(TtxNetInterface.getInstance().getPttOtherTalking()){
		    	nRet = 204;
		    }
	    }else{
	    	nRet = 0;
	    }
		
		if(nRet == 0){
		    // 从libTtxNet中转入至录音调用
			nRet = NetStream.PttRecordAudio(nLength,isFinish == true ? 1 : 0);
		
			// The recording flag is set only after a start that returns 0. A stop clears it even
			// if the native call fails, and isFinish reaches the native call as 1 or 0.
			if(nLength > 0){
				if(nRet == 0){
					// 设置录音被唤醒标志
					TtxNetInterface.getInstance().setPttCurRecording(true);
				}
			}else{
				// 如果是停止录音,则取消录音标志
				TtxNetInterface.getInstance().setPttCurRecording(false);
			}
		}

		return nRet;
	}
	
	@Override
	public int PttInputAacFrame(byte[] pData, int nSize) {
		return NetStream.PttInputAacFrame(pData,nSize);
	}
	
	public int PttSendTts(int nSize, int nTextType, int nTtsFlag,
			String strContent) {
		return NetStream.PttSendTts(nSize, nTextType, nTtsFlag, strContent);
	}

	@Override
	public void StopWork() {
		NetStream.StopWork();
	}
	
	@Override
	public void IsNetWorkPosition(boolean flag) {
		TtxNetInterface.getInstance().IsNetWorkPosition(flag);	
	}

	@Override
	public String getServerIp() {
		return TtxNetInterface.getInstance().getServerIp();
	}

	@Override
	public String getServerAccount() {
		return TtxNetInterface.getInstance().getServerAccount();
	}
	
	/**
	 * This is the only method that declares RemoteException. Its body simply forwards the capture
	 * type to NetStream.
	 */
	@Override
	public int SetPicCaptureType(int type) throws RemoteException {
		return NetStream.SetPicCaptureType(type);
	}
}
