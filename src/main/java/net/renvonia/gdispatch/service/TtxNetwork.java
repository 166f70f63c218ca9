package net.renvonia.gdispatch.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of TtxNetService (TtxNetBind), in the form the AIDL tool generates. Client and service run in
 * one process, so asInterface returns the local object and no transaction marshalling is needed.
 */
public interface TtxNetwork extends IInterface {

	abstract class Stub extends Binder implements TtxNetwork {
		private static final String DESCRIPTOR = "net.renvonia.gdispatch.service.TtxNetwork";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static TtxNetwork asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof TtxNetwork ? (TtxNetwork) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	int InputPcmData(byte[] pData, int nPacketSize) throws RemoteException;

	void setServerAndAccount(String serverIP, String account) throws RemoteException;

	void setUsedCamera(boolean flag) throws RemoteException;

	void setVideoEncode(boolean flag) throws RemoteException;

	void setMediaInfo(int width, int height, int framerate) throws RemoteException;

	void setChnCount(int chn_cnt) throws RemoteException;

	void setGpsInterval(int time) throws RemoteException;

	void setRecord(boolean isStream, boolean isCamera) throws RemoteException;

	boolean isOnline() throws RemoteException;

	boolean IsVideoLiving(int iChnIdx, int vtype) throws RemoteException;

	boolean IsTalkback() throws RemoteException;

	boolean IsAudioListen(int iChnIdx) throws RemoteException;

	double getLastLongitude() throws RemoteException;

	double getLastLatitude() throws RemoteException;

	int uploadJpegFile(int chn, String path) throws RemoteException;

	int storageRecord(int iChnIdx, boolean isMotion) throws RemoteException;

	int SendAudioIntercom(boolean isIntercom) throws RemoteException;

	int AddAlarmInfo(int nLatBig, int nLatLitte, int nLonBig, int nLonLitte, int nAlaType, int nAlaLev, int nAlaTime,
			int nVehVel, int nDirAng, int nPlatState, int nAlaState, String strUserDefine) throws RemoteException;

	int UploadLastRecord() throws RemoteException;

	void AppCreateCamera(int nCameraIndex) throws RemoteException;

	void AppReleaseCamera(int nCameraIndex) throws RemoteException;

	void initCameraPreview(int width, int height, int format) throws RemoteException;

	void freeCameraPreview(int all) throws RemoteException;

	int inputYv12Buf(int iChnIdx, byte[] yuvdata, boolean isMotion, int image_width, int image_height, int tvoffset)
			throws RemoteException;

	boolean inputYv12Data(int index, int format, int rotation, int flags, byte[] buffer, boolean isMotion, int width,
			int height, int stride, int tvoffset) throws RemoteException;

	boolean inputH264Data(int index, int format, int flags, int width, int height, byte[] buffer, int length, int pts,
			int tvoffset) throws RemoteException;

	boolean inputAacData(int index, byte[] data, int pts) throws RemoteException;

	void doChangeFrameRate(int index, int width, int height) throws RemoteException;

	void doChangeBitrate(int index, int width, int height) throws RemoteException;

	void doChangeResolution(int index, int width, int height) throws RemoteException;

	String GetRecFileTimeInfo(String strFileName) throws RemoteException;

	int uploadRecordFile(int chn, String path) throws RemoteException;

	void SetAccStatus(boolean accStatus) throws RemoteException;

	void SetRecordVideoStatus(int totalAmount, int recordSatus) throws RemoteException;

	int GetAudioRecorderAmplitude() throws RemoteException;

	void StartRecordSound() throws RemoteException;

	void StopRecordSound() throws RemoteException;

	int storageRecordSound(int iChnIdx, boolean isMotion) throws RemoteException;

	int UploadLastRecordSound(long name) throws RemoteException;

	int PttRequireTalk(int nTalk) throws RemoteException;

	int PttRecordAudio(int nLength, boolean isFinish) throws RemoteException;

	int PttInputAacFrame(byte[] pData, int nSize) throws RemoteException;

	void StopWork() throws RemoteException;

	void IsNetWorkPosition(boolean flag) throws RemoteException;

	String getServerIp() throws RemoteException;

	String getServerAccount() throws RemoteException;

	int SetPicCaptureType(int type) throws RemoteException;
}
