/*
 * Keeps one process-wide bridge between the app and the native NetStream library. startWork reads
 * server, account and GPS settings from a private SharedPreferences file, starts location updates,
 * then sets up NetStream once under a lock. Location fixes arrive through the inner listener, are
 * converted and pushed to NetStream, and the last fix is kept for the longitude and latitude
 * getters. The setters for server, account, GPS interval and ACC status reconfigure NetStream and
 * write the new value back to the same preferences, so they need readConfig to have run first.
 * stopWork stops location and tears NetStream down, after which initNetStream can run again.
 */
package net.renvonia.gdispatch.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.api.NetStream;
import net.renvonia.common.util.WifiHelper;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.config.TtxNetConfigZjx;
import net.renvonia.gdispatch.map.GPSConvertUtilV2;
import net.renvonia.gdispatch.map.GPSValueV2;

public class TtxNetInterface {
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance,
	 * so every caller shares the fields below.
	 */
	private static TtxNetInterface instance = new TtxNetInterface();
	private static final Logger logger = LoggerFactory.getLogger();
	
	/***
	 * 获得单例对象
	 */
	public static TtxNetInterface getInstance() {
		return instance;
	}
	
	private TtxNetInterface() { 
		  
	}
	
	/**
	 * The context is used for preferences, system services, toasts and the location service; it
	 * must be set before readConfig or initNetStream run, which startWork ensures.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	private SharedPreferences mPreferences;
	private NetStream mNetStream;
	private TtxNetListener mNetListener;
	
	private Context mContext;    
	private String  mSvrAddr;
	private Integer mSvrPort;
	private String  mAccount;
	private Integer mGpsInterval;
	
	private BDLocationService mBDLocationService = null;
	public BDLocationListener mMyLocListener = null;
	private BDLocation mLastLocation = null;
	
	private Boolean mAccStatus;
	
	private GDispatchApp mDipatchApp;
	public String getAccount() {
		return mAccount;
	}
	/**
	 * Order matters: the app and context are stored before readConfig uses them (mDipatchApp is
	 * read when the Android-id option is on), and readConfig fills mPreferences, mGpsInterval and
	 * the account that initNetStream then reads.
	 */
	public void startWork(GDispatchApp app, Context parentContext, int nDeviceId){
		mDipatchApp = app;
		setContext(parentContext);
		readConfig();
		initLocation();
		initNetStream(nDeviceId);
	}
	
	/**
	 * Location is stopped and dropped before NetStream is freed; freeNetStream returns at once if
	 * the stream is not initialised, so a second call does nothing.
	 */
	public void stopWork(){
		if(mBDLocationService!=null){
			mBDLocationService.stop();
			mBDLocationService = null;
		}
		
		freeNetStream();
	}
	


	/**
	 * Forwards each non-null fix from the location service to updateCurrentLocation; null fixes
	 * are dropped.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			updateCurrentLocation(location);
		}
	}

	/**
	 * Skipped entirely when the no-Baidu-map option is set, leaving mBDLocationService null; no
	 * fix then ever arrives, so the longitude and latitude getters keep returning 0.
	 */
	private void initLocation() {
		if(!GDispatchApp.PREFERENCES_NO_BAIDU_MAP)
		{
			logger.debug("TtxNetInterface initLocation begin");
			Context appContext = mContext.getApplicationContext();
			mBDLocationService =  new BDLocationService(appContext);
			mMyLocListener = new MyLocationListener();
	
			mBDLocationService.registerListener(mMyLocListener);
	
			mBDLocationService.start();
			mBDLocationService.initOrientationListener();
			logger.debug("TtxNetInterface initLocation end");
		}
	}
	
	private Integer mXDirection = 0;

	/**
	 * Reads the field once into a local so the null check and the read use the same object;
	 * returns 0 until the first fix has arrived.
	 */
	public double getLastLongitude()
	{
		BDLocation lastLocation = mLastLocation;
		if(lastLocation!=null)
			return lastLocation.getLongitude();
		else
			return 0;
	}
	
	public double getLastLatitude()
	{
		BDLocation lastLocation = mLastLocation;
		if(lastLocation!=null)
			return lastLocation.getLatitude();
		else
			return 0;
	}
	
	/**
	 * Account source: with the Android-id option on, the app's account is used and the stored one
	 * only when that is null; otherwise the stored account. The camera flag defaults to its
	 * current field value (true at first), and ACC status defaults to true.
	 */
	private void readConfig() {
		mPreferences = mContext.getSharedPreferences(
				"net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		mSvrAddr = mPreferences.getString("server", GDispatchApp.PREFERENCES_DEFAULT_SERVER);
		mSvrPort = mPreferences.getInt("port", GDispatchApp.PREFERENCES_DEFAULT_PORT);
		
		if(GDispatchApp.PREFERENCES_USED_ANDROID_ID) {
			mAccount = mDipatchApp.getAccount();
			if(mAccount==null)
				mAccount = mPreferences.getString("account", GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT);
		} else {
			mAccount = mPreferences.getString("account", GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT);
		}
		mGpsInterval = mPreferences.getInt("gps_interval", GDispatchApp.PREFERENCES_DEFAULT_GPS_INERVAL);

		musedCamera = mPreferences.getBoolean("used_camera", musedCamera);
		
		mAccStatus = mPreferences.getBoolean("acc_status", true);
		

		logger.debug("TtxNetInterface readConfig ip:" + mSvrAddr);
		logger.debug("TtxNetInterface readConfig port:" + mSvrPort);
		logger.debug("TtxNetInterface readConfig account:"
				+ mAccount);
		logger.debug("TtxNetInterface readConfig mGpsInterval:"
				+ mGpsInterval);
		logger.debug("TtxNetInterface readConfig musedCamera:"
				+ musedCamera);

		logger.debug("TtxNetInterface readConfig mAccStatus:"
				+ mAccStatus);
	}
	
	/**
	 * Guarded by mLockNetStream; set true at the start of initNetStream and false in
	 * freeNetStream, so each does its work at most once per start-stop cycle.
	 */
	private Boolean mInitNetStream = false;
	private Object mLockNetStream = new Object();
	
	/**
	 * Returns at once if already initialised. Native setup order: Initialize with the storage
	 * folder, create the stream and attach the started listener, set the JNI env, then GPS
	 * interval, device, media and network info, start work if an account is set, and finally
	 * storage paths and echo.
	 */
	public void initNetStream(int nDeviceId) {
		synchronized (mLockNetStream) {
			if(mInitNetStream) {
				return;
			}
			mInitNetStream = true;
			logger.debug("TtxNetInterface initNetStream begin 1");
			String strStoreCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			NetStream.Initialize( strStoreCardPath + "/gdispatch/",  GDispatchApp.PREFERENCES_IS_CLIENT_PTT);
			logger.debug("TtxNetInterface initNetStream Initialize " + strStoreCardPath);

			mNetStream = new NetStream();
			
			TtxNetConfigZjx config = new TtxNetConfigZjx(mContext, mPreferences);
			
			mNetListener = new TtxNetListener(mContext, config);
			mNetListener.StartWork();
			mNetStream.setmStreamListener(mNetListener);			
			mNetStream.SetJniEnv();
			NetStream.SetGpsInterval(mGpsInterval);
	
			NetStream.SetDeviceInfo(nDeviceId, GDispatchApp.FACTORY_TYPE);
			
			NetStream.SetDeviceAttribute(GDispatchApp.WEB_ATTRIBUTE);
			logger.debug("TtxNetInterface initNetStream WEB_ATTRIBUTE " + GDispatchApp.WEB_ATTRIBUTE);
			
			NetStream.SetRecordIsOsdTime(GDispatchApp.PREFERENCES_IS_OSD_TIME);
			logger.debug("TtxNetInterface GDispatchApp.PREFERENCES_IS_OSD_TIME:"+GDispatchApp.PREFERENCES_IS_OSD_TIME);

	        // The stored audio_samples_16k flag defaults to false, so 8K media type 12 is used
	        // unless it was saved as true.
	        if(mPreferences.getBoolean("audio_samples_16k", false)) {
	        	// 16K
				NetStream.SetMediaInfo(13, 0, 0);
	        }else{
	        	// 8K
	        	NetStream.SetMediaInfo(12, 0, 0);
	        }
			
	        // Runs after mInitNetStream is set true, so updateNetworkInfo does not return early;
	        // false means no immediate reconnect is requested.
	        updateNetworkInfo(false);
			
			// With a null or empty account NetStream is configured but not started;
			// setServerAndAccount or DoServerChange can start it later.
			if(mAccount!=null && !mAccount.isEmpty()) {
				NetStream.StartWork(mAccount, mSvrAddr, mSvrPort, GDispatchApp.RECORD_TYPE);
			}
			else {
				logger.debug("TtxNetInterface initNetStream account empty");
			}
					
			String status = Environment.getExternalStorageState();
	        String path = "";
	        String strStatePath="";
	        String strSoundPath="";
	        String recPath = "";
	        // When storage is not mounted only a toast is shown, and all four paths stay empty
	        // strings that are still passed to NetStream.
	        if(!status.equals(Environment.MEDIA_MOUNTED))
	        {
	        	Toast.makeText(mContext, "找不到存储卡，无法存储录像", Toast.LENGTH_LONG).show(); 
	        }
	        else		
			{
				// Factory type 43 uses the configured external SD path for both record and image
				// folders; other types use gdispatch/record and gdispatch/image under primary
				// storage.
				if(GDispatchApp.FACTORY_TYPE==43)
				{
					path = GDispatchApp.PREFERENCES_EXT_SD_PATH;
					recPath = GDispatchApp.PREFERENCES_EXT_SD_PATH;
				}
				else
				{
					path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/gdispatch/record/";
					recPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/gdispatch/image/";
				}

				
				strStatePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				strSoundPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/gdispatch/sound/";
			}
	        NetStream.SetRecPath( path, recPath, strStatePath, 2048);
	        NetStream.SetSoundPath( strSoundPath, 2048);
	        
 
			logger.debug("TtxNetInterface initNetStream account:"+ mAccount+ ",svr:" + mSvrAddr + "," + mSvrPort); 
	
			boolean mIsEcho = mPreferences.getBoolean("used_echo",   GDispatchApp.PREFERENCES_IS_USER_ECHO);
			logger.debug("TtxNetInterface initNetStream mIsEcho:" + mIsEcho);
	
			// The echo parameter is sent only when enabled; nothing here turns it off.
			if(mIsEcho){
				NetStream.SetEchoParam(mIsEcho, 390);
			}
		}
		}

	/**
	 * Clearing the flag lets a later initNetStream run again; the listener is stopped before the
	 * native stream, and NetStream is uninitialised last.
	 */
	private void freeNetStream() {
		synchronized (mLockNetStream) {
			logger.debug("TtxNetInterface mInitNetStream:" + mInitNetStream);
			if(!mInitNetStream) {
				return;
			}
			
			mInitNetStream = false;
			mNetListener.StopWork();
			NetStream.StopWork();
			logger.debug("TtxNetInterface StopWork");
			
			NetStream.UnInitialize();
			logger.debug("TtxNetInterface freeNetStream");
		}
	}

	/**
	 * Stops NetStream, rereads every setting from preferences, so the new server, port and account
	 * must already be stored, then restarts with whatever account readConfig found.
	 */
	public void DoServerChange() {
		logger.debug("TtxNetInterface DoServerChange ");
		NetStream.StopWork();
		logger.debug("TtxNetInterface DoServerChange NetStream.StopWork");
		readConfig();
		NetStream.StartWork(mAccount, mSvrAddr, mSvrPort, GDispatchApp.RECORD_TYPE);
		logger.debug("TtxNetInterface DoServerChange NetStream.StartWork");
	}

	/**
	 * Acts only when the server or account differs; it then restarts NetStream with the current
	 * port and saves both values. mSvrAddr and svrAccount must be non-null, since equals is called
	 * on them.
	 */
	public void setServerAndAccount(String svrAddr, String svrAccount) {
		logger.debug("TtxNetInterface setServerAndAccount " + svrAddr);
		logger.debug("TtxNetInterface setServerAndAccount " + svrAccount);
		if (!this.mSvrAddr.equals(svrAddr) || !svrAccount.equals(this.mAccount)) {
			this.mSvrAddr = svrAddr;
			this.mAccount = svrAccount;
			NetStream.StopWork();
			logger.debug("TtxNetInterface setServer NetStream.StopWork");
			NetStream.StartWork(mAccount, mSvrAddr, mSvrPort, GDispatchApp.RECORD_TYPE);
			logger.debug("TtxNetInterface setServer NetStream.StartWork");

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("server", this.mSvrAddr);
			editor.putString("account", this.mAccount);
			editor.commit();
		}
	}

	/**
	 * Refreshes mSvrAddr from preferences rather than returning the cached value, so a value saved
	 * elsewhere replaces it.
	 */
	public String getServerIp() {
		mSvrAddr = mPreferences.getString("server", GDispatchApp.PREFERENCES_DEFAULT_SERVER);
		return mSvrAddr;
	}

	/**
	 * Like getServerIp, this overwrites the cached account with the stored one, including one
	 * chosen from the app in readConfig.
	 */
	public String getServerAccount() {
		mAccount = mPreferences.getString("account", GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT);
		return mAccount;
	}

	public void setMediaInfo(int mediaType, int param1, int param2) {
		NetStream.SetMediaInfo(mediaType, param1, param2);
	}

	/**
	 * mGpsInterval is unboxed for the comparison, so readConfig must have run; on change the
	 * native interval is updated and saved under gps_interval.
	 */
	public void setGpsInterval(int gpsInterval) {
		if(mGpsInterval!=gpsInterval) {
			mGpsInterval = gpsInterval;
			NetStream.SetGpsInterval(gpsInterval);
			
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("gps_interval", gpsInterval);
			editor.commit();

			logger.debug("TtxNetInterface setGpsInterval:" + gpsInterval);
		}
	}
	/**
	 * Sets the shared app flag that updateCurrentLocation reads to decide whether network fixes
	 * count as valid.
	 */
	public void IsNetWorkPosition(boolean netWorkPosition)
	{
		logger.debug("IsNetWorkPosition =" + netWorkPosition);
		GDispatchApp.PREFERENCES_IS_POSITION_NETWORK = netWorkPosition;
	}
	



/**
 * Example: a GPS fix with speed 2.5 and direction 87.9 is sent as valid 1, network 0, speed 250,
 * direction 87, since the casts truncate. A network fix counts only when network positioning is
 * enabled; any other fix is sent with valid 0 and coordinates 0,0, but is still kept as the last
 * location with its own coordinates.
 */
private void updateCurrentLocation(BDLocation location) {
		if(null == location){
			return;
		}
		double nX = location.getLongitude(); // 东西
		double nY = location.getLatitude();
		
		int nHeight = 0;
		float nSpeed = location.getSpeed(); // 速度
		float nDirection = location.getDirection(); // 方向

		
		// When correction is on, the coordinates are replaced with the converted result's lon and
		// lat; the converter takes latitude first.
		if (GDispatchApp.PREFERENCES_IS_POSITION_CORRECTION) {
			GPSValueV2 wgs84 = GPSConvertUtilV2.gcj_decrypt_exact(nY, nX);
			nX = wgs84.lon;
			nY = wgs84.lat;
		}
		int bValid = 0;
		int bNetWork = 0;
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			bValid = 1;
			bNetWork = 0;
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation
				&& GDispatchApp.PREFERENCES_IS_POSITION_NETWORK) {
			bValid = 1;
			bNetWork = 1;
		} else {
			bNetWork = 0;
			bValid = 0;
			nX = 0;
			nY = 0;
		}

		nSpeed *= 100;
		int lSpeed = (int) nSpeed;
		int lDir = (int) nDirection;
		NetStream.UpdateLocation(bValid, nX, nY, nHeight, bNetWork, lSpeed,
				lDir);
		mLastLocation = location;
	}
	
	/**
	 * Maps the active connection to NetStream codes: Wi-Fi becomes 1 with its SSID, mobile 3,
	 * anything else or no connection 0 with an empty name. Passing true also asks NetStream to
	 * reconnect now. Does nothing before initNetStream has run.
	 */
	public void updateNetworkInfo(boolean bRecon) {
		if(!mInitNetStream)
			return;
		
		int type = 0;
		String name = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null) {
			type = activeNetInfo.getType();
			if(type==ConnectivityManager.TYPE_WIFI) {
				type = 1;
				WifiHelper wifiHelper=new WifiHelper(mContext);
				name = wifiHelper.getSSIDReal();
			} else if(type==ConnectivityManager.TYPE_MOBILE) {
				type = 3;
			} else {
				type = 0;
			}
		}
		NetStream.SetNetworkInfo(type, name);
		if(bRecon) {
			NetStream.SetReconnNow();
		}
	}
	
	/**
	 * Starts true and is overwritten from used_camera in readConfig and on each getIsUsedCamera
	 * call.
	 */
	private Boolean musedCamera = true;

	public Boolean getIsUsedCamera() {
		musedCamera = mPreferences.getBoolean("used_camera", musedCamera);
		return musedCamera;
	}

	/**
	 * Same change-only pattern as setGpsInterval: native call, then saved under acc_status;
	 * mAccStatus is unboxed, so readConfig must have run.
	 */
	public void setAccStatus(boolean accStatus) {
		if(mAccStatus!=accStatus) {
			mAccStatus = accStatus;
			NetStream.SetAccStatus(accStatus);
			
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("acc_status", mAccStatus);
			editor.commit();
			
			logger.debug("TtxNetInterface setAccStatus:" + mAccStatus);
		}
	}
		
	/**
	 * Writes straight into app-wide static fields; nothing is sent to NetStream here.
	 */
	public void SetRecordVideoStatus(int nRecordStatus,int nVideoStatus)
	{
		GDispatchApp.REDORD_STATUS		= nRecordStatus;
		GDispatchApp.VIDEO_STATUS_LOST	= nVideoStatus;
		
		logger.debug("TtxNetInterface SetRecordVideoStatus REDORD_STATUS:"+ nRecordStatus + "nVideoStatus:"+nVideoStatus);
	}
	
	
	/**
	 * The local PTT record and talk flags are only stored here; the other-party getters below ask
	 * mNetListener instead, so they need initNetStream to have created it.
	 */
	private Boolean mPttCurRecording = false;
	public void setPttCurRecording(boolean bValue){
		mPttCurRecording = bValue;
	}
	public boolean getPttCurRecording(){
		return mPttCurRecording;
	}
	private Boolean mPttCurTalking = false;
	public void setPttCurTalking(boolean bValue){
		mPttCurTalking = bValue;
	}
	public boolean getPttCurTalking(){
		return mPttCurTalking;
	}

	public boolean getPttOtherRecording(){
		return mNetListener.isPttRecording();
	}
	public boolean getPttOtherTalking(){
		return mNetListener.isPttTalking();
	}
	

}
