/*
 * Turns vehicle and alarm positions into address text on two background threads, using whichever
 * map provider the app currently selects. Callers push vehicle ids or alarm ids onto two queues
 * that share one lock, and runGeoAddress starts one worker per queue; each worker takes the head
 * and calls the matching lookup method. Results are cached in a position-to-address map fetched
 * from the app by initDatabaseAndGpsInfoMap, and each new entry is also appended to a list. A
 * changed vehicle address is announced by a broadcast carrying the vehicle id.
 */
package net.renvonia.gdispatch.map;

import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.DevGpsParseInfoBean;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmVehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class GeoAddress {	
	private static final Logger logger = LoggerFactory.getLogger();
	
	/**
	 * Action of the vehicle broadcast; the vehicle id is put in the MESSAGE_KEY_VEHICLE extra.
	 */
	public final static String MESSAGE_RECEIVED_GEO_ADDRESS = "net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_CMSV9";
	public final static String MESSAGE_RECEIVED_GEO_ADDRESS_ALARM_INFO = "net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS_ALARM_INFO_CMSV9";
	public final static String MESSAGE_KEY_VEHICLE = "net.renvonia.MESSAGE_KEY_VEHICLE_CMSV9";
	
	private GeoMapGaode mGeoMapGaode = null;
	private GeoMapBaidu mGeoMapBaidu = null;
	private GeoMapGoogle mGeoMapGoogle = null;
	private GeoMapBing mGeoMapBing = null;
	private GDispatchApp mGViewerApp = null;
	/**
	 * Guards both mListVehicle and mListAlarmGuid, so enqueuing, clearing and the workers' takes
	 * from either queue all serialize on it.
	 */
	private Object mLockVehicle = new Object();
	private List<String> mListVehicle = new ArrayList<String>();
	private List<String> mListAlarmGuid = new ArrayList<String>();
	private GeoThread mGeoThread = null;
	private GeoAlarmThread mGeoThreadAlarm = null;
	
	/**
	 * Position-to-address cache shared with the app; it stays null until initDatabaseAndGpsInfoMap
	 * runs.
	 */
	private HashMap<String, String> mMapVehiGpsParseInfo = null;
	private List<DevGpsParseInfoBean> mGpsParsePosAddBean = null;
	/**
	 * Held while a new pair goes into both mGpsParsePosAddBean and mMapVehiGpsParseInfo, so the
	 * two are updated together.
	 */
	private final Object mLockGpsParse = new Object();
	
	public GeoAddress(GDispatchApp app) {
    	mGViewerApp = app;
    	mGeoMapGaode = new GeoMapGaode();
    	mGeoMapBaidu = new GeoMapBaidu();
    	mGeoMapGoogle = new GeoMapGoogle();
    	mGeoMapBing = new GeoMapBing();
	}

	public void updateGeoMapGoogle() {
		mGeoMapGoogle.setCountry(mGViewerApp.isCn(), mGViewerApp.getLanguage(), mGViewerApp.getCountry());
		mGeoMapBing.setCountry(mGViewerApp.isCn(), mGViewerApp.getLanguage(), mGViewerApp.getCountry());
	}
	
	public void updateGeoMapGoogleKey(String key){
	    mGeoMapGoogle.setGoogleMapKey(key);
	}
	
	public void updateGeoMapBaiduKey(String key){
		mGeoMapBaidu.setBaiduMapKey(key);
	}
	
	public void updateGeoMapBingKey(String key){
		mGeoMapBing.setBingMapKey(key);
	}
	
	public void updateGeoMaGaoDeKey(String key){
		mGeoMapGaode.setGaoDeMapKey(key);
	}
	
	public void clearVehiAddress() {
		synchronized (mLockVehicle) {
			mListVehicle.clear();
		}
	}
	
	/**
	 * The id is queued only while the app's address setting is on, otherwise it is dropped. With
	 * bAddToFirst it goes to index 0 and is taken next. Duplicates are kept.
	 */
	public void geoVehiAddress(String szVehiIdno,boolean bAddToFirst) {
		if (mGViewerApp.isGeoAddress()) {
			synchronized (mLockVehicle) {
			    if(!bAddToFirst){
			        mListVehicle.add(szVehiIdno);
			    }else{
			        mListVehicle.add(0, szVehiIdno);
			    }
			}
		}
	}
	
	
	public void clearVehiAlarmAddress() {
		synchronized (mLockVehicle) {
			mListAlarmGuid.clear();
		}
	}
	
	public void geoVehiAlarmAddress(String szArmGuid,boolean bAddToFirst) {
		if (mGViewerApp.isGeoAddress()) {
			synchronized (mLockVehicle) {
			    if(!bAddToFirst){
			        mListAlarmGuid.add(szArmGuid);
			    }else{
			        mListAlarmGuid.add(0,szArmGuid);
			    }
			}
		}
	}
	
	/**
	 * Starts each worker only when its field is null, so repeat calls add no threads; after
	 * stopGeoAddress nulls the fields, a new call starts fresh ones.
	 */
	public void runGeoAddress() {
		if (mGeoThread == null) {
			mGeoThread = new GeoThread();
			mGeoThread.start();
		}
		if (mGeoThreadAlarm == null) {
			mGeoThreadAlarm = new GeoAlarmThread();
			mGeoThreadAlarm.start();
		}
	}
	
	/**
	 * Each field is fetched from the app only once. It must run before the workers handle items,
	 * since the lookups use the cache map.
	 */
	public void initDatabaseAndGpsInfoMap(){
		if(this.mMapVehiGpsParseInfo == null){
			this.mMapVehiGpsParseInfo = mGViewerApp.getMapVehiGpsParseInfo();
		}
		
		if(mGpsParsePosAddBean == null){
			mGpsParsePosAddBean = mGViewerApp.getDevGpsParseInfoInfoList();
		}
	}
	
	/**
	 * The exit flag is set before the interrupt, so a worker woken from its sleep sees the flag at
	 * its next loop check. Only the vehicle queue is cleared here.
	 */
	public void stopGeoAddress() {
		GeoThread geoThread = mGeoThread;
		if (geoThread != null) {
			geoThread.setExit(true);
			mGeoThread = null;
			geoThread.interrupt();
		}
		GeoAlarmThread geoThreadAlarm = mGeoThreadAlarm;
		if(geoThreadAlarm != null){
			geoThreadAlarm.setExit(true);
			mGeoThreadAlarm = null;
			geoThreadAlarm.interrupt();
		}
		
		synchronized (mLockVehicle) {
			mListVehicle.clear();
		}
	}
	
	private String getGeoKey(Integer JingDu,Integer WeiDu){
		if (JingDu != null && WeiDu != null) {
			return JingDu+" - "+WeiDu;
		}else{
			return "0 - 0";
		}
	}
	
	private String getGeoKeyBk(Integer JingDu,Integer WeiDu){
		if (JingDu != null && WeiDu != null) {
			double longitude = JingDu;
			double latitude = WeiDu;
			longitude /= 1000000;
			latitude /= 1000000;
			return latitude+","+longitude;
		}else{
			return "0,0";
		}
	}
	
	/**
	 * Coordinates arrive in millionths of a degree, the first treated as longitude: 116397128
	 * becomes 116.397128. Returns "" when either is null, and null when the chosen provider's key
	 * is not valid. Flags are checked as isMapBaidu, isMapGoogle, isMapGaoDe, with mGeoMapBing
	 * used when none is set.
	 */
	private String geoMapAddress(Integer JingDu, Integer WeiDu) throws Exception {
		if (JingDu != null && WeiDu != null) {
			double longitude = JingDu;
			double latitude = WeiDu;
			longitude /= 1000000;
			latitude /= 1000000;
			
			if (mGViewerApp.isMapBaidu() == true) {
				if (mGeoMapBaidu.isAkValid()) {
					return mGeoMapBaidu.getAddress(longitude, latitude);
				}
			}else {
				if(mGViewerApp.isMapGoogle()){
					if(mGeoMapGoogle.isAkValid()){
						return mGeoMapGoogle.getAddress(longitude, latitude);
					}
				}else if (mGViewerApp.isMapGaoDe()) {
					if(mGeoMapGaode.isAkValid()){
						return mGeoMapGaode.getAddress(longitude, latitude);
					}
				}else {
					if(mGeoMapBing.isAkValid()){
						return mGeoMapBing.getAddress(longitude, latitude);
					}
				} 
			}
			
			return null;
		}else {
			return "";
		}
	}
	
	/**
	 * Same provider choice as geoMapAddress, but coordinates are already in degrees; (0,0) counts
	 * as no position and returns "" without a lookup.
	 */
	private String geoAlarmInfoMapAddress(double longitude, double latitude) throws Exception {
		if (longitude != 0 || latitude != 0) {
			
			if (mGViewerApp.isMapBaidu() == true) {
				if (mGeoMapBaidu.isAkValid()) {
					return mGeoMapBaidu.getAddress(longitude, latitude);
				}
			}else {
				if(mGViewerApp.isMapGoogle()){
					if(mGeoMapGoogle.isAkValid()){
						return mGeoMapGoogle.getAddress(longitude, latitude);
					}
				}else if (mGViewerApp.isMapGaoDe()) {
					if(mGeoMapGaode.isAkValid()){
						return mGeoMapGaode.getAddress(longitude, latitude);
					}
				}else {
					if(mGeoMapBing.isAkValid()){
						return mGeoMapBing.getAddress(longitude, latitude);
					}
				}
				
			}
			
			return null;
		}else {
			return "";
		}
	}

	/**
	 * Returns true with no work when the vehicle is missing, its GPS is invalid or the app's load
	 * flag is off. A false result only makes the worker wait 100 ms instead of 20; the id is not
	 * queued again.
	 */
	protected boolean getVehiAddress(String szVehiIdno) throws Exception {
		VehicleInfo pVehicle = mGViewerApp.findVehicleWithVehiIdno(szVehiIdno);
		boolean bResult = true;
		if (pVehicle != null) {
			
			DeviceStatusInfo pStatus = pVehicle.getStatus();
			if (pStatus != null && pStatus.isGpsValid()) {
				if(mGViewerApp.getmIsLoadSqlIInfo()){
					String szAddress = null;
					// look up the cached address for this position first
					szAddress = mMapVehiGpsParseInfo.get(pStatus.getAddressPos());
					// On a cache miss the provider is asked. The result is cached only if it is
					// non-empty and has a position key, and anything else returns false.
					if (szAddress == null || szAddress.isEmpty()) {
						szAddress = geoMapAddress(pStatus.getJingDu(), pStatus.getWeiDu());
						if (szAddress != null && !szAddress.isEmpty() && pStatus.getAddressPos() != null) {
							 DevGpsParseInfoBean dBean = new DevGpsParseInfoBean();
							 dBean.setPosition(pStatus.getAddressPos());
							 dBean.setAddress(szAddress);
							 synchronized (mLockGpsParse) {
								 mGpsParsePosAddBean.add(dBean);
								 mMapVehiGpsParseInfo.put(pStatus.getAddressPos(),szAddress);
							 }
						}else {
							bResult = false;
						}
					}
					// Sets and broadcasts when the vehicle has no address yet, or when the new
					// text is non-empty and differs, so a repeated result sends nothing.
					if (pVehicle.getAddress() == null || (szAddress != null && !szAddress.isEmpty() && !szAddress.equals(pVehicle.getAddress()))) {
						pVehicle.setAddress(szAddress);
						Intent intent = new Intent(MESSAGE_RECEIVED_GEO_ADDRESS);
				        intent.putExtra(MESSAGE_KEY_VEHICLE, szVehiIdno);
				        mGViewerApp.getApplicationContext().sendBroadcast(intent);
					}
				}
			}
		}
		return bResult;
	}
	
	/**
	 * Alarms already marked as having an address, or with no position, are skipped. The cache is
	 * read only when the load flag is on; otherwise, or on a miss, the provider is asked. Returns
	 * false only when that gives null or empty text.
	 */
	protected boolean getAlarmGuidAddress(String szArmGuid) throws Exception {
	    PushAlarmVehicleInfo info = mGViewerApp.findVehiAlarmInfoWithGuid(szArmGuid);
		if (info != null) {
			if (!info.isbIsAddress() && info.getArmPostion() != null) {
				
				if(mGViewerApp.getmIsLoadSqlIInfo()){
					// look up the cached address for this position first
					String szAddress = mMapVehiGpsParseInfo.get(info.getArmPostion());
					if (szAddress != null) {
						info.setAddress(szAddress);
						return true;
					}
				}
				
				String szAddress = geoAlarmInfoMapAddress(info.getdJingDu(),info.getdWeiDu());
				if (szAddress == null || szAddress.isEmpty()) {
					return false;
				}
				
				// Caches and sets the address only for a non-empty position key and text that
				// differs from the alarm's current address.
				if(info.getArmPostion() != null && !info.getArmPostion().isEmpty() && (szAddress != null && !szAddress.isEmpty()) && !szAddress.equals(info.getAddress())){
					 DevGpsParseInfoBean dBean = new DevGpsParseInfoBean();
					 dBean.setPosition(info.getArmPostion());
					 dBean.setAddress(szAddress);
					 synchronized (mLockGpsParse) {
						 mGpsParsePosAddBean.add(dBean);
						 mMapVehiGpsParseInfo.put(info.getArmPostion(),szAddress);
					 }
					 info.setAddress(szAddress);
				}
			}
		}
		return true;
	}
	
	/**
	 * Vehicle-queue worker: it takes the head under mLockVehicle, then runs the lookup outside the
	 * lock so callers can keep enqueuing. It waits 20 ms between items and when idle, 100 ms after
	 * a failed lookup; exceptions are printed and the loop goes on.
	 */
	private class GeoThread extends Thread {
		private boolean isExit = false;

		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}

		public void run() {
			while (!isExit) {
				String szVehiIdno = "";
				synchronized (mLockVehicle) {
					if (mListVehicle.size() > 0) {
						szVehiIdno = mListVehicle.get(0);
						mListVehicle.remove(0);
					}
				}
				
				if (!szVehiIdno.isEmpty()) {
					long dSleep = 20;
					try {
						if (!getVehiAddress(szVehiIdno)) {
							dSleep = 100;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					try {
						// An interrupt from stopGeoAddress ends this sleep early; the exception is
						// caught and the loop check then sees the exit flag.
						Thread.sleep(dSleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			isExit = true;
		}
	}
	
	/**
	 * Same loop as GeoThread, over mListAlarmGuid with getAlarmGuidAddress.
	 */
	private class GeoAlarmThread extends Thread {
		private boolean isExit = false;

		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}

		public void run() {
			while (!isExit) {
				String szArmGuid = "";
				synchronized (mLockVehicle) {
					if (mListAlarmGuid.size() > 0) {
						szArmGuid = mListAlarmGuid.get(0);
						mListAlarmGuid.remove(0);
					}
				}
				
				if (szArmGuid != null && !szArmGuid.isEmpty()) {
					long dSleep = 20;
					try {
						if (!getAlarmGuidAddress(szArmGuid))
							dSleep = 100;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						Thread.sleep(dSleep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			isExit = true;
		}
		
	}
}
