package net.renvonia.gdispatch.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.renvonia.common.play.RealPlay;
import net.renvonia.gdispatch.bean.DevGpsParseInfoBean;
import net.renvonia.gdispatch.bean.MapTypeBean;
import net.renvonia.gdispatch.cmsv6.push.getui.geTuiPushAlarmApi;
import net.renvonia.gdispatch.cmsv6.push.jiguang.JiGuangPushAlarmApi;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmVehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.SearchFile;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.MemberGroup;
import net.renvonia.gdispatch.cmsv6.model.bd808.StandardDeviceInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleTeam;
import net.renvonia.gdispatch.map.GeoAddress;
import net.renvonia.gdispatch.model.FileInfo;
import net.renvonia.gdispatch.model.UserLoginLite;
import net.renvonia.gdispatch.service.TtxNetwork;
import net.renvonia.gdispatch.view.MainActivity;
import net.renvonia.gdispatch.view.MapListActivity;

/**
 * The application: build flags and preference defaults, the login session and server addresses,
 * settings held in memory, the vehicle/team/group stores, the alarm lists, the shared players and
 * the address resolver (GeoAddress).
 */
public class GDispatchApp extends Application {
	private static final String PREFERENCES_NAME = "net.renvonia.gdispatch_cmsv9";
	/** Port of the login server answering the web-port query "3/22". */
	private static final int LOGIN_SVR_PORT = 6605;
	private static final int MAX_REAL_PLAY = 16;
	private static final String THREE_DES_KEY = "net.renvonia.gdispatch.0";

	// ---- build flags and preference defaults
	public static String APP_PACKAGE_NAME = "net.renvonia.gdispatch";
	public static int FACTORY_TYPE = 0; // 35 Zjx 摄像头, 43 外置SD卡
	public static int WEB_ATTRIBUTE = 0;
	public static int RECORD_TYPE = 0;
	public static int REDORD_STATUS = 0;
	public static int VIDEO_STATUS_LOST = 0;
	public static final int Camera_UNIT_Front = 0;
	public static final int Camera_UNIT_Back = 1;
	public static final int DEVLIST_ITEM_BUTTON_ENTER = 1;
	public static final String[] RESOLUTION_NAME = { "CIF", "D1", "720P", "1080P" };
	/** kbps by [resolution][quality]. */
	public static final int[][] PREFERENCES_quality_items = { { 160, 240, 320, 400 }, { 480, 640, 800, 960 },
			{ 1024, 1536, 2048, 2560 }, { 2048, 3072, 4096, 5120 } };
	public static String PREFERENCES_DEFAULT_ACCOUNT = "";
	public static String PREFERENCES_DEFAULT_SERVER = "";
	public static int PREFERENCES_DEFAULT_PORT = 6608;
	public static int PREFERENCES_DEFAULT_GPS_INERVAL = 10;
	public static final String[] PREFERENCES_DEFAULT_ACCOUNT_MORE = { "", "", "", "", "" };
	public static final String[] PREFERENCES_DEFAULT_PASSWORD_MORE = { "", "", "", "", "" };
	public static final String[] PREFERENCES_DEFAULT_SERVER_MORE = { "", "", "", "", "" };
	public static final String[] PREFERENCES_DEFAULT_TEXT_DELIVERY_MORE = { "", "", "", "", "" };
	public static final boolean[] PREFERENCES_DEFAULT_DUE_REMINDER_MORE = { true };
	/** By control type (0 video, 1 video switching, 2 talkback): minutes, prompt on/off, prompt seconds. */
	public static final int[] PREFERENCES_DEFAULT_CONTROL_PARAM_DURATION = { 5, 5, 5 };
	public static final boolean[] PREFERENCES_DEFAULT_CONTROL_PARAM_APPROACH = { true, true, true };
	public static final int[] PREFERENCES_DEFAULT_CONTROL_PARAM_PROMPTDURATION = { 30, 30, 30 };
	/** By stream (0 main, 1 sub). */
	public static final int[] PREFERENCES_DEFAULT_VIDEO_RESOLUTION = { 1, 0 };
	public static final int[] PREFERENCES_DEFAULT_VIDEO_FRAMERATE = { 25, 15 };
	public static final int[] PREFERENCES_DEFAULT_VIDEO_QUALITY = { 2, 2 };
	public static boolean PREFERENCES_DEFAULT_USED_CAMERA = true;
	public static boolean PREFERENCES_DEFAULT_CAMERA_PERMISSIONS = false;
	public static int PREFERENCES_DEFAULT_CPU_TYPE = 0;
	public static String PREFERENCES_EXT_SD_PATH = "/storage/extsd/";
	public static boolean PREFERENCES_IS_CLIENT_MODE = true;
	public static boolean PREFERENCES_IS_CLIENT_PTT = true;
	public static boolean PREFERENCES_IS_OSD_TIME = true;
	public static boolean PREFERENCES_IS_POSITION_CORRECTION = false;
	public static boolean PREFERENCES_IS_POSITION_NETWORK = true;
	public static boolean PREFERENCES_IS_SYSTEM_APP = false;
	public static boolean PREFERENCES_IS_UPDATE_LOGO = false;
	public static boolean PREFERENCES_IS_USER_ECHO = false;
	public static boolean PREFERENCES_NO_BAIDU_MAP = false;
	public static boolean PREFERENCES_NO_LOGIN_PAGE = false;
	public static boolean PREFERENCES_EXIST_DEAMON_SERVICE = false;
	public static boolean PREFERENCES_RUN_DEAMON_SERVICE = false;
	public static boolean PREFERENCES_USED_ANDROID_ID = false;
	public static boolean IS_HAVE_NOT_ALARMPUSH = false;
	public static boolean VER_LAN_YAN = false;
	public static boolean VISION_FUTURE_VER = false;
	/** Alarm push switch (pref push_alarm), read by the push receivers; alarmPushEnabled is its twin. */
	public static boolean alarmPush = true;
	public static boolean alarmPushEnabled = true;
	public static boolean mIsStopPushAlarm = false;

	/** The shared live players, one per video window. */
	public RealPlay[] mRealPlay = new RealPlay[MAX_REAL_PLAY];

	private GeoAddress mGeoAddress;

	// ---- login, session, server
	private String mAccount;
	private String mPassword;
	private String mServer; // "host[:port]"
	private int mWebPort = 80;
	private boolean mHttpsStatus;
	private int mWebVersion;
	private int mNewOldWebVersion;
	private boolean m808Server;
	private boolean mUserType; // 调度用户
	private boolean mIsVelPlate; // 车辆登录
	private int mIsAdmin;
	private int mAccountId;
	private int mCompanyId;
	private String mUserUrl;
	private String mUserName;
	private String mJsession;
	private String mJsessionTmp;
	private int mPriviUsrType;
	private String mPriviUserVal;
	private Set<String> mPriviSet = new HashSet<String>();
	private Set<Integer> mAlarmShieldSet = new HashSet<Integer>();
	private Map<Integer, Integer> mAppPushAlarmMap = new HashMap<Integer, Integer>();
	private Set<Integer> mWebPushAlarmSet = new HashSet<Integer>();
	private int mAllowUpdatePwd;
	private int mEnableStrPwd;
	private int mVelExpireRemind;
	private int mVelDueRemind;
	private boolean mInvalidSession;
	private boolean mIscleanAlarmInfo;
	private boolean mLogout;
	private boolean mChangeAccount;
	private List<UserLoginLite> mListAccountMsg = new ArrayList<UserLoginLite>();
	private String mPushAlarmRid;
	private String mPushAlarmCid;
	private boolean mDirectMode;
	private String mVideoWanIp;
	private String mVideoLanIp;
	private int mVideoPort;
	private String mServerGoogleKey;
	private String mServerBaiduKey;
	private String mServerBingKey;

	// ---- settings
	private boolean mGeoAddressEnabled = true;
	private boolean mGpsFix = true;
	private boolean mServerMap;
	private int mSpeedUnit; // 0 km/h
	private int mPushChannelNum;
	private int mMapType; // 1 Google 2 百度 3 Bing 4 高德 10 OSM 11 Google瓦片
	private List<MapTypeBean> mMapTypeList;
	private boolean mIsHideMap;
	private int mMapDevCount = 1;
	private int mVideoMode = 1;
	private int mControlParamType;
	private int mCameraType = Camera_UNIT_Back;
	private String mCountry;
	private String mLanguage;
	private boolean mIsCn;
	private boolean mNoSaveTraffic;
	private boolean mIsShowMax;
	private int mVideoViewNum = 4;

	// ---- runtime objects
	private TtxNetwork mNetBind;
	private MainActivity mMainActivity;
	private MapListActivity mMapListActivity;
	private SQLiteDatabase mDataBase;
	private SQLiteDatabase mDataBaseGpsParse;
	private List<DevGpsParseInfoBean> mDevGpsParseInfoList;
	private HashMap<String, String> mMapVehiGpsParseInfo;
	private boolean mIsLoadSqlIInfo;
	private boolean mIsFullScreenPlay;
	private boolean mIsPopupKeyBack;
	private boolean mIsLive;
	private boolean mIsEnterListActivity;
	private String mSelectDevIdno = "";
	private String mInitDevIDNO;

	// ---- vehicles
	private List<VehicleInfo> mVehiList = new ArrayList<VehicleInfo>();
	private Map<String, VehicleInfo> mMapVehiInfoWithVehiIdno = new HashMap<String, VehicleInfo>();
	private Map<String, VehicleInfo> mMapVehiInfoWithDevIdno = new HashMap<String, VehicleInfo>();
	private Map<Integer, VehicleInfo> mMapVehiInfoWithTerminalId = new HashMap<Integer, VehicleInfo>();
	private Map<Integer, VehicleTeam> mMapVehiTeam = new HashMap<Integer, VehicleTeam>();
	private List<VehicleInfo> mOrgVehiList = new ArrayList<VehicleInfo>();
	private Map<String, VehicleInfo> mMapOrgVehiInfoWithVehiIdno = new HashMap<String, VehicleInfo>();
	private Map<String, VehicleInfo> mMapOrgVehiInfoWithDevIdno = new HashMap<String, VehicleInfo>();
	private Map<Integer, VehicleInfo> mMapOrgVehiInfoWithTerminalId = new HashMap<Integer, VehicleInfo>();
	private boolean mHasVehicle;
	private String[] mDevIdnos;

	// ---- dispatch groups
	private List<MemberGroup> mGroupList = new ArrayList<MemberGroup>();
	private boolean mIsCreateTempGroup;
	private MemberGroup mCreateTempgroup;
	private String mCurrentGroupName;
	private MemberInfo mCurrentMemberInfo;

	// ---- alarms, playback, local files
	private List<PushAlarmVehicleInfo> mVehiAlarmInfoList = new ArrayList<PushAlarmVehicleInfo>();
	private List<PushAlarmVehicleInfo> mShowVehiAlarmInfoList;
	private Map<String, PushAlarmVehicleInfo> mMapVehiAlarmInfoWithGuid = new HashMap<String, PushAlarmVehicleInfo>();
	private PushAlarmVehicleInfo mPushAlarmVehicleInfo;
	private List<PushAlarmMsg> mVehiAlarmMsgList;
	private String mPlaybackDevice;
	private Calendar mPlaybackDate;
	private Calendar mPlaybackBegTime;
	private Calendar mPlaybackEndTime;
	private int mPlaybackChannel = 99; // 99 全部通道
	private int mPlaybackFileType = -1; // -1 全部
	private int mPlaybackLocation = 1; // 1 设备 2 服务器
	private int mPlaybackMediaType = 0;
	private int mPlaybackStreamType = -1;
	private int mPlaybackMemoryType = 0;
	private int mPlaybackAlarm1Type = 0;
	private int mPlaybackAlarm2Type = 0;
	private List<SearchFile> mPlaybackFileList;
	private List<FileInfo> mRecordFileList;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		mControlParamType = prefs.getInt("control_param_type", 0);
		for (int i = 0; i < MAX_REAL_PLAY; i++) {
			mRealPlay[i] = new RealPlay();
		}
		createGeoAddress();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		new File(root + "gdispatch/sql_data").mkdirs();
		new File(root + "ttxsqldata").mkdirs();
		JiGuangPushAlarmApi.initPushAlarm(this);
		geTuiPushAlarmApi.initPushAlarm(this);
	}

	/** A new address resolver set up with the current map keys and country. */
	private void createGeoAddress() {
		mGeoAddress = new GeoAddress(this);
		mGeoAddress.updateGeoMaGaoDeKey("");
		if (mServerGoogleKey != null) {
			mGeoAddress.updateGeoMapGoogleKey(mServerGoogleKey);
		}
		if (mServerBaiduKey != null) {
			mGeoAddress.updateGeoMapBaiduKey(mServerBaiduKey);
		}
		if (mServerBingKey != null) {
			mGeoAddress.updateGeoMapBingKey(mServerBingKey);
		}
		updateGeoCountry();
	}

	// ==== static helpers

	/** 3DES (ECB, PKCS5) of text, Base64; null on failure. */
	public static String encryptThreeDESECB(String src) {
		try {
			DESedeKeySpec spec = new DESedeKeySpec(THREE_DES_KEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
			return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** versionCode of this app, -1 when unknown. */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	/** |value| zero-padded to width digits, e.g. (5432, 6) gives "005432". */
	public static String formatInt(int value, int width) {
		return String.format("%0" + width + "d", Math.abs(value));
	}

	// ==== login, session, server

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getServer() {
		return mServer;
	}

	public void setServer(String server) {
		mServer = server;
	}

	public boolean isServerHasPort() {
		return mServer != null && mServer.indexOf(':') != -1;
	}

	private String getServerHostPort() {
		return isServerHasPort() ? mServer : mServer + ":" + mWebPort;
	}

	/** Base URL of the port query: http://host:LOGIN_SVR_PORT/ */
	public String getLoginSvrAddress() {
		if (mServer == null) {
			return null;
		}
		return "http://" + mServer.split(":")[0] + ":" + LOGIN_SVR_PORT + "/";
	}

	/** Web base URL http[s]://host:port/ (the typed port, else the web port). */
	public String getServerAddress() {
		if (mServer == null) {
			return null;
		}
		return (mHttpsStatus ? "https://" : "http://") + getServerHostPort() + "/";
	}

	/** WebSocket base URL ws[s]://host:port/ */
	public String getWsServer() {
		if (mServer == null) {
			return null;
		}
		return (mHttpsStatus ? "wss://" : "ws://") + getServerHostPort() + "/";
	}

	public void setWebPort(int port) {
		mWebPort = port;
	}

	public boolean getHttpsStatus() {
		return mHttpsStatus;
	}

	public void setHttpsStatus(boolean https) {
		mHttpsStatus = https;
	}

	public void setWebVersion(int version) {
		mWebVersion = version;
	}

	public int getmNewOldWebVersion() {
		return mNewOldWebVersion;
	}

	public void setmNewOldWebVersion(int version) {
		mNewOldWebVersion = version;
	}

	public boolean is808Server() {
		return m808Server;
	}

	public void set808Server(boolean is808) {
		m808Server = is808;
	}

	public boolean getUserType() {
		return mUserType;
	}

	public void setUserType(boolean userType) {
		mUserType = userType;
	}

	public boolean getIsVelPlate() {
		return mIsVelPlate;
	}

	public void setIsVelPlate(boolean isVelPlate) {
		mIsVelPlate = isVelPlate;
	}

	public void setIsAdmin(int isAdmin) {
		mIsAdmin = isAdmin;
	}

	public int getAccountId() {
		return mAccountId;
	}

	public void setAccountId(int accountId) {
		mAccountId = accountId;
	}

	public int getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(int companyId) {
		mCompanyId = companyId;
	}

	public void setUserUrl(String url) {
		mUserUrl = url;
	}

	public void setUserName(String name) {
		mUserName = name;
	}

	public String getJsession() {
		return mJsession;
	}

	public void setJsession(String jsession) {
		mJsession = jsession;
	}

	public String getJsessionTmp() {
		return mJsessionTmp;
	}

	public void setJsessionTmp(String jsession) {
		mJsessionTmp = jsession;
	}

	public void setPriviUsrType(int type) {
		mPriviUsrType = type;
	}

	/** Privilege ids the user has, comma-separated (e.g. "621,622,626"). */
	public void setPriviUserVal(String val) {
		mPriviUserVal = val;
		mPriviSet.clear();
		for (String s : splitList(val)) {
			mPriviSet.add(s);
		}
	}

	public boolean checkPrivi(String privi) {
		return mPriviSet.contains(privi);
	}

	/** Shielded alarm types, comma-separated. */
	public void setUserAlarmShield(String shield) {
		mAlarmShieldSet = toIntSet(shield);
	}

	public boolean checkAlarmShield(int alarmType) {
		return mAlarmShieldSet.contains(alarmType);
	}

	/** Alarm types the app gets pushed, comma-separated ("2,17,"). */
	public void setUserAppPushAlarm(String alarms) {
		mAppPushAlarmMap.clear();
		for (Integer type : toIntSet(alarms)) {
			mAppPushAlarmMap.put(type, type);
		}
	}

	public Map<Integer, Integer> getUserAppPushAlarmMap() {
		return mAppPushAlarmMap;
	}

	public boolean checkAppPushAlarm(int alarmType) {
		return mAppPushAlarmMap.containsKey(alarmType);
	}

	/** Alarm types the web side allows to push, comma-separated. */
	public void setUserWebPushAlarm(String alarms) {
		mWebPushAlarmSet = toIntSet(alarms);
	}

	public boolean checkWebPushAlarm(int alarmType) {
		return mWebPushAlarmSet.contains(alarmType);
	}

	private static List<String> splitList(String val) {
		List<String> list = new ArrayList<String>();
		if (val != null) {
			for (String s : val.split(",")) {
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	private static Set<Integer> toIntSet(String val) {
		Set<Integer> set = new HashSet<Integer>();
		for (String s : splitList(val)) {
			try {
				set.add(Integer.valueOf(s));
			} catch (NumberFormatException e) {
				// not an alarm type
			}
		}
		return set;
	}

	public int getAllowUpdatePwd() {
		return mAllowUpdatePwd;
	}

	public void setAllowUpdatePwd(int allow) {
		mAllowUpdatePwd = allow;
	}

	public int getEnableStrPwd() {
		return mEnableStrPwd;
	}

	public int getmVelExpireRemind() {
		return mVelExpireRemind;
	}

	public void setmVelExpireRemind(int remind) {
		mVelExpireRemind = remind;
	}

	public int getmVelDueRemind() {
		return mVelDueRemind;
	}

	public void setmVelDueRemind(int remind) {
		mVelDueRemind = remind;
	}

	public boolean getInvalidSession() {
		return mInvalidSession;
	}

	public void setInvalidSession(boolean invalid) {
		mInvalidSession = invalid;
	}

	public boolean getIscleanAlarmInfo() {
		return mIscleanAlarmInfo;
	}

	public boolean getLogout() {
		return mLogout;
	}

	public void setLogout(boolean logout) {
		mLogout = logout;
	}

	public boolean getChangeAccount() {
		return mChangeAccount;
	}

	public void setChangeAccount(boolean change) {
		mChangeAccount = change;
	}

	public List<UserLoginLite> getmListAccountMsg() {
		return mListAccountMsg;
	}

	public String getmPushAlarmRid() {
		return mPushAlarmRid;
	}

	public void setmPushAlarmRid(String rid) {
		mPushAlarmRid = rid;
	}

	public String getmPushAlarmCid() {
		return mPushAlarmCid;
	}

	public void setmPushAlarmCid(String cid) {
		mPushAlarmCid = cid;
	}

	public boolean getDirectMode() {
		return mDirectMode;
	}

	public void setDirectMode(boolean direct) {
		mDirectMode = direct;
	}

	public String getVideoWanIp() {
		return mVideoWanIp;
	}

	public void setVideoWanIp(String ip) {
		mVideoWanIp = ip;
	}

	public String getVideoLanIp() {
		return mVideoLanIp;
	}

	public void setVideoLanIp(String ip) {
		mVideoLanIp = ip;
	}

	public int getVideoPort() {
		return mVideoPort;
	}

	public void setVideoPort(int port) {
		mVideoPort = port;
	}

	public String getServerGoogleKey() {
		return mServerGoogleKey;
	}

	public String getServerBaiduKey() {
		return mServerBaiduKey;
	}

	public void setServerGoogleKey(String key) {
		mServerGoogleKey = key;
		mGeoAddress.updateGeoMapGoogleKey(key);
	}

	public void setServerBaiduKey(String key) {
		mServerBaiduKey = key;
		mGeoAddress.updateGeoMapBaiduKey(key);
	}

	public void setServerBingKey(String key) {
		mServerBingKey = key;
		mGeoAddress.updateGeoMapBingKey(key);
	}

	// ==== settings (the callers load and save the preferences, except control_param_type)

	public boolean isGeoAddress() {
		return mGeoAddressEnabled;
	}

	public void setGeoAddress(boolean geo) {
		mGeoAddressEnabled = geo;
	}

	public boolean getGpsFix() {
		return mGpsFix;
	}

	public void setGpsFix(boolean fix) {
		mGpsFix = fix;
	}

	public boolean isServerMap() {
		return mServerMap;
	}

	public void setServerMap(boolean serverMap) {
		mServerMap = serverMap;
	}

	public int getSpeedUnit() {
		return mSpeedUnit;
	}

	public void setSpeedUnit(int unit) {
		mSpeedUnit = unit;
	}

	public int getPushChannelNum() {
		return mPushChannelNum;
	}

	public void setPushChannelNum(int num) {
		mPushChannelNum = num;
	}

	public boolean getAlarmPush() {
		return alarmPush;
	}

	public void setAlarmPush(boolean push) {
		alarmPush = push;
		alarmPushEnabled = push;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public boolean isMapGoogle() {
		return mMapType == 1;
	}

	public boolean isMapBaidu() {
		return mMapType == 2;
	}

	public boolean isMapGaoDe() {
		return mMapType == 4;
	}

	public boolean isMapOpenStreetTiles() {
		return mMapType == 10;
	}

	public boolean isMapGoogleTiles() {
		return mMapType == 11;
	}

	public List<MapTypeBean> getMapTypeList() {
		return mMapTypeList;
	}

	public void setMapTypeList(List<MapTypeBean> list) {
		mMapTypeList = list;
	}

	public boolean getIsHideMap() {
		return mIsHideMap;
	}

	public void setIsHideMap(boolean hide) {
		mIsHideMap = hide;
	}

	public int getMapDevCount() {
		return mMapDevCount;
	}

	public void setMapDevCount(int count) {
		mMapDevCount = count;
	}

	public int getVidoeMode() {
		return mVideoMode;
	}

	public void setVideoMode(int mode) {
		mVideoMode = mode;
	}

	public int getControlParamType() {
		return mControlParamType;
	}

	public void setControlParamType(int type) {
		mControlParamType = type;
	}

	public int getCameraType() {
		return mCameraType;
	}

	public void setCameraType(int type) {
		mCameraType = type;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public boolean isCn() {
		return mIsCn;
	}

	public void setCountry(String country) {
		mCountry = country;
		updateGeoCountry();
	}

	public void setLanguage(String language) {
		mLanguage = language;
		updateGeoCountry();
	}

	public void setCn(boolean cn) {
		mIsCn = cn;
		updateGeoCountry();
	}

	private void updateGeoCountry() {
		if (mCountry != null && mLanguage != null) {
			mGeoAddress.updateGeoMapGoogle();
		}
	}

	public boolean getNoSaveTraffic() {
		return mNoSaveTraffic;
	}

	public boolean getIsShowMax() {
		return mIsShowMax;
	}

	public void setIsShowMax(boolean max) {
		mIsShowMax = max;
	}

	public int getVideoViewNum() {
		return mVideoViewNum;
	}

	public String getPicturePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/gStorage/snapshot";
	}

	public String getRecordPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/gStorage/record";
	}

	/** The user's logo (JSON url of the login reply), kept under files/logo/logo.png. */
	public String getLogoUrl() {
		return mUserUrl;
	}

	public String getLogoPath() {
		return getFilesDir().getAbsolutePath() + "/logo";
	}

	public String getLogoFile() {
		return "logo.png";
	}

	/** The playback search's date, as setPlaybackDate kept it. */
	public Calendar getTrackDate() {
		return mPlaybackDate;
	}

	// ==== runtime objects, databases, addresses

	public TtxNetwork getNetBind() {
		return mNetBind;
	}

	public void setNetBind(TtxNetwork bind) {
		mNetBind = bind;
	}

	public MainActivity getMainActivity() {
		return mMainActivity;
	}

	public void setMainActivity(MainActivity activity) {
		mMainActivity = activity;
	}

	public MapListActivity getMapListActivity() {
		return mMapListActivity;
	}

	public void setMapListActivity(MapListActivity activity) {
		mMapListActivity = activity;
	}

	public SQLiteDatabase getDataBase() {
		return mDataBase;
	}

	public void setDataBase(SQLiteDatabase db) {
		mDataBase = db;
	}

	public SQLiteDatabase getDataBaseGpsParse() {
		return mDataBaseGpsParse;
	}

	public void setDataBaseGpsParse(SQLiteDatabase db) {
		mDataBaseGpsParse = db;
	}

	public List<DevGpsParseInfoBean> getDevGpsParseInfoInfoList() {
		return mDevGpsParseInfoList;
	}

	public void setDevGpsParseInfoList(List<DevGpsParseInfoBean> list) {
		mDevGpsParseInfoList = list;
	}

	public HashMap<String, String> getMapVehiGpsParseInfo() {
		return mMapVehiGpsParseInfo;
	}

	public void setMapVehiGpsParseInfo(HashMap<String, String> map) {
		mMapVehiGpsParseInfo = map;
	}

	public boolean getmIsLoadSqlIInfo() {
		return mIsLoadSqlIInfo;
	}

	public void setmIsLoadSqlIInfo(boolean loaded) {
		mIsLoadSqlIInfo = loaded;
	}

	/** Hands the address cache to GeoAddress and starts its lookup threads. */
	public void initDatabaseAndGpsInfoMap() {
		mGeoAddress.initDatabaseAndGpsInfoMap();
		mGeoAddress.runGeoAddress();
	}

	/** Fills each vehicle's address from the cached addresses of its position. */
	public void geoSqlAllVehiAddress() {
		if (mMapVehiGpsParseInfo == null) {
			return;
		}
		for (VehicleInfo vehicle : mVehiList) {
			DeviceStatusInfo status = vehicle.getStatus();
			if (status != null && status.getAddressPos() != null) {
				String address = mMapVehiGpsParseInfo.get(status.getAddressPos());
				if (address != null && !address.isEmpty()) {
					vehicle.setAddress(address);
				}
			}
		}
	}

	/** Queues every vehicle for an address lookup, online vehicles first. */
	public void geoAllVehiAddress() {
		mGeoAddress.clearVehiAddress();
		for (VehicleInfo vehicle : mVehiList) {
			mGeoAddress.geoVehiAddress(vehicle.getVehiIDNO(), vehicle.isOnline());
		}
	}

	public void geoVehiAddress(String vehiIdno, boolean addToFirst) {
		mGeoAddress.geoVehiAddress(vehiIdno, addToFirst);
	}

	public void geoVehiAlarmAddress(String alarmGuid, boolean addToFirst) {
		mGeoAddress.geoVehiAlarmAddress(alarmGuid, addToFirst);
	}

	/**
	 * After a map change the cached addresses (memory and vehi_gps_log) and the vehicles' addresses
	 * are dropped, so they are looked up again for the new map.
	 */
	public void setIsClearGpsInfo(boolean clear) {
		if (!clear) {
			return;
		}
		if (mMapVehiGpsParseInfo != null) {
			mMapVehiGpsParseInfo.clear();
		}
		if (mDevGpsParseInfoList != null) {
			mDevGpsParseInfoList.clear();
		}
		if (mDataBaseGpsParse != null) {
			mDataBaseGpsParse.delete("vehi_gps_log", null, null);
		}
		for (VehicleInfo vehicle : mVehiList) {
			vehicle.setAddress(null);
		}
	}

	public boolean getIsFullScrennPlay() {
		return mIsFullScreenPlay;
	}

	public void setIsFullScreenPlay(boolean full) {
		mIsFullScreenPlay = full;
	}

	public boolean IsPopupKeyBack() {
		return mIsPopupKeyBack;
	}

	public void SetIsPopupKeyBack(boolean popup) {
		mIsPopupKeyBack = popup;
	}

	public void setIsLive(boolean live) {
		mIsLive = live;
	}

	public boolean isEnterListActivity() {
		return mIsEnterListActivity;
	}

	public void setIsEnterListActivity(boolean enter) {
		mIsEnterListActivity = enter;
	}

	public String getSelectDevIdno() {
		return mSelectDevIdno;
	}

	public void setSelectDevIdno(String devIdno) {
		mSelectDevIdno = devIdno;
	}

	public String getInitDevIDNO() {
		return mInitDevIDNO;
	}

	public void setInitDevIDNO(String devIdno) {
		mInitDevIDNO = devIdno;
	}

	// ==== vehicles

	public List<VehicleInfo> getVehiList() {
		return mVehiList;
	}

	public void setVehiList(List<VehicleInfo> list) {
		mVehiList = list;
	}

	public Map<String, VehicleInfo> getMapVehiInfoWithVehiIdno() {
		return mMapVehiInfoWithVehiIdno;
	}

	public void setMapVehiInfoWithVehiIdno(Map<String, VehicleInfo> map) {
		mMapVehiInfoWithVehiIdno = map;
	}

	public void setMapVehiInfoWithDevIdno(Map<String, VehicleInfo> map) {
		mMapVehiInfoWithDevIdno = map;
	}

	public Map<Integer, VehicleInfo> getMapVehiInfoWithTerminalId() {
		return mMapVehiInfoWithTerminalId;
	}

	public void setMapVehiInfoWithTerminalId(Map<Integer, VehicleInfo> map) {
		mMapVehiInfoWithTerminalId = map;
	}

	public Map<Integer, VehicleTeam> getMapVehiTeam() {
		return mMapVehiTeam;
	}

	public void setMapVehiTeam(Map<Integer, VehicleTeam> map) {
		mMapVehiTeam = map;
	}

	public void setOrgVehiList(List<VehicleInfo> list) {
		mOrgVehiList = list;
	}

	public void setMapOrgVehiInfoWithVehiIdno(Map<String, VehicleInfo> map) {
		mMapOrgVehiInfoWithVehiIdno = map;
	}

	public void setMapOrgVehiInfoWithDevIdno(Map<String, VehicleInfo> map) {
		mMapOrgVehiInfoWithDevIdno = map;
	}

	public Map<Integer, VehicleInfo> getMapOrgVehiInfoWithTerminalId() {
		return mMapOrgVehiInfoWithTerminalId;
	}

	public void setMapOrgVehiInfoWithTerminalId(Map<Integer, VehicleInfo> map) {
		mMapOrgVehiInfoWithTerminalId = map;
	}

	public boolean isHasVehicle() {
		return mHasVehicle;
	}

	public void setHasVehicle(boolean has) {
		mHasVehicle = has;
	}

	public String[] getDevIdnos() {
		return mDevIdnos;
	}

	public void setDevIdnos(String[] devIdnos) {
		mDevIdnos = devIdnos;
	}

	public VehicleInfo findVehicleWithVehiIdno(String vehiIdno) {
		return mMapVehiInfoWithVehiIdno.get(vehiIdno);
	}

	public VehicleInfo findVehicleWithDevIdno(String devIdno) {
		return mMapVehiInfoWithDevIdno.get(devIdno);
	}

	public VehicleInfo findVehicleWithTerminalId(Integer terminalId) {
		return mMapVehiInfoWithTerminalId.get(terminalId);
	}

	public VehicleInfo findOrgVehicleWithVehiIdno(String vehiIdno) {
		return mMapOrgVehiInfoWithVehiIdno.get(vehiIdno);
	}

	public VehicleInfo findOrgVehicleWithTerminalId(int terminalId) {
		return mMapOrgVehiInfoWithTerminalId.get(terminalId);
	}

	/** Stores a new status on the device status.getDevIdno() of the own vehicles. */
	public void setVehicleStatus(DeviceStatusInfo status) {
		setDeviceStatus(mMapVehiInfoWithDevIdno, status);
	}

	/** Same for the copied-to (co-operation) vehicles. */
	public void setOrgVehicleStatus(DeviceStatusInfo status) {
		setDeviceStatus(mMapOrgVehiInfoWithDevIdno, status);
	}

	private static void setDeviceStatus(Map<String, VehicleInfo> map, DeviceStatusInfo status) {
		VehicleInfo vehicle = map.get(status.getDevIdno());
		if (vehicle != null) {
			StandardDeviceInfo device = vehicle.findDevice(status.getDevIdno());
			if (device != null) {
				device.setStatus(status);
			}
		}
	}

	/**
	 * Drops the vehicles and teams of the session and stops the address lookups; the next session
	 * gets a fresh resolver for its own address cache.
	 */
	public void clearAllVehicle() {
		mGeoAddress.stopGeoAddress();
		mGeoAddress.clearVehiAlarmAddress();
		createGeoAddress();
		mVehiList = new ArrayList<VehicleInfo>();
		mMapVehiInfoWithVehiIdno = new HashMap<String, VehicleInfo>();
		mMapVehiInfoWithDevIdno = new HashMap<String, VehicleInfo>();
		mMapVehiInfoWithTerminalId = new HashMap<Integer, VehicleInfo>();
		mMapVehiTeam = new HashMap<Integer, VehicleTeam>();
		mOrgVehiList = new ArrayList<VehicleInfo>();
		mMapOrgVehiInfoWithVehiIdno = new HashMap<String, VehicleInfo>();
		mMapOrgVehiInfoWithDevIdno = new HashMap<String, VehicleInfo>();
		mMapOrgVehiInfoWithTerminalId = new HashMap<Integer, VehicleInfo>();
		mDevIdnos = null;
		mHasVehicle = false;
	}

	// ==== dispatch groups

	public List<MemberGroup> getGroupList() {
		return mGroupList;
	}

	public void setGroupList(List<MemberGroup> list) {
		mGroupList = list;
	}

	public MemberGroup FindGroupListEle(int groupId) {
		for (MemberGroup group : mGroupList) {
			if (group.getId() != null && group.getId() == groupId) {
				return group;
			}
		}
		return null;
	}

	public MemberGroup findMemberGroupWithGroupId(int groupId) {
		return FindGroupListEle(groupId);
	}

	public void RemoveGroupListEle(int groupId) {
		MemberGroup group = FindGroupListEle(groupId);
		if (group != null) {
			mGroupList.remove(group);
		}
	}

	public void RemoveMemberGroupWithGroupId(int groupId) {
		RemoveGroupListEle(groupId);
	}

	/** The groups by id, in list order. */
	public Map<Integer, MemberGroup> getMapMemGroup() {
		Map<Integer, MemberGroup> map = new LinkedHashMap<Integer, MemberGroup>();
		for (MemberGroup group : mGroupList) {
			map.put(group.getId(), group);
		}
		return map;
	}

	public boolean isCreateTempGroup() {
		return mIsCreateTempGroup;
	}

	public void setIsCreateTempGroup(boolean create) {
		mIsCreateTempGroup = create;
	}

	public MemberGroup getCreateTempgroup() {
		return mCreateTempgroup;
	}

	public void setCreateTempgroup(MemberGroup group) {
		mCreateTempgroup = group;
	}

	public String getCurrentGroupName() {
		return mCurrentGroupName;
	}

	public void SetCurrentGropuName(String name) {
		mCurrentGroupName = name;
	}

	public MemberInfo getCurrentMemberInfo() {
		return mCurrentMemberInfo;
	}

	public void setCurrentMemberInfo(MemberInfo info) {
		mCurrentMemberInfo = info;
	}

	// ==== alarms

	public List<PushAlarmVehicleInfo> getVehiAlarmInfoList() {
		return mVehiAlarmInfoList;
	}

	public void setVehiAlarmInfoList(List<PushAlarmVehicleInfo> list) {
		mVehiAlarmInfoList = list;
	}

	public void setShowVehiAlarmInfoList(List<PushAlarmVehicleInfo> list) {
		mShowVehiAlarmInfoList = list;
	}

	public void setMapVehiAlarmInfoWithGuid(Map<String, PushAlarmVehicleInfo> map) {
		mMapVehiAlarmInfoWithGuid = map;
	}

	public PushAlarmVehicleInfo findVehiAlarmInfoWithGuid(String guid) {
		return mMapVehiAlarmInfoWithGuid == null ? null : mMapVehiAlarmInfoWithGuid.get(guid);
	}

	private PushAlarmVehicleInfo findVehiAlarmInfo(String vehiIdno, boolean isVehi) {
		for (PushAlarmVehicleInfo info : mVehiAlarmInfoList) {
			if (info.getVehiIDNO() != null && info.getVehiIDNO().equals(vehiIdno) && info.isbIsVehi() == isVehi) {
				return info;
			}
		}
		return null;
	}

	/** Counts one more alarm for the vehicle's entry, or adds the entry. */
	public void addAndSetVehiAlarmInfoList(PushAlarmVehicleInfo info) {
		PushAlarmVehicleInfo entry = findVehiAlarmInfo(info.getVehiIDNO(), info.isbIsVehi());
		if (entry == null) {
			entry = info;
			mVehiAlarmInfoList.add(entry);
		} else {
			copyLatest(info, entry);
		}
		entry.addAlarmNum();
	}

	/**
	 * Adds the alarm msg to the vehicle's entry. A new alarm (isNew) also becomes the entry's
	 * latest alarm and moves the entry to the top. Without an entry, info becomes one.
	 */
	public void addAndSetVehiAlarmInfoListEx(PushAlarmVehicleInfo info, boolean isVehi, boolean isNew, PushAlarmMsg msg) {
		PushAlarmVehicleInfo entry = findVehiAlarmInfo(info.getVehiIDNO(), isVehi);
		if (entry == null) {
			entry = info;
			if (isNew) {
				mVehiAlarmInfoList.add(0, entry);
			} else {
				mVehiAlarmInfoList.add(entry);
			}
		} else if (isNew) {
			copyLatest(info, entry);
			mVehiAlarmInfoList.remove(entry);
			mVehiAlarmInfoList.add(0, entry);
		}
		entry.addVehiAlarmInfo(msg);
		entry.addAlarmNum();
	}

	private static void copyLatest(PushAlarmVehicleInfo from, PushAlarmVehicleInfo to) {
		to.setTime(from.getTime());
		to.setAlarmGuid(from.getAlarmGuid());
		to.setAlarmType(from.getAlarmType());
		to.setAlarmTypeStr(from.getAlarmTypeStr());
		to.setArmInfo(from.getArmInfo());
		to.setArmPostion(from.getArmPostion());
		if (from.isbIsAlarmFile()) {
			to.setbIsAlarmFile(true);
		}
	}

	public PushAlarmVehicleInfo getPushAlarmVehicleInfo() {
		return mPushAlarmVehicleInfo;
	}

	public void setPushAlarmVehicleInfo(PushAlarmVehicleInfo info) {
		mPushAlarmVehicleInfo = info;
	}

	public List<PushAlarmMsg> getVehiAlarmMsgList() {
		return mVehiAlarmMsgList;
	}

	public void setVehiAlarmMsgList(List<PushAlarmMsg> list) {
		mVehiAlarmMsgList = list;
	}

	// ==== playback search and local files

	public String getPlaybackDevice() {
		return mPlaybackDevice;
	}

	public void setPlaybackDevice(String devIdno) {
		mPlaybackDevice = devIdno;
	}

	public Calendar getPlaybackDate() {
		return mPlaybackDate;
	}

	public void setPlaybackDate(Calendar date) {
		mPlaybackDate = date;
	}

	public Calendar getPlaybackBegTime() {
		return mPlaybackBegTime;
	}

	public void setPlaybackBegTime(Calendar time) {
		mPlaybackBegTime = time;
	}

	public Calendar getPlaybackEndTime() {
		return mPlaybackEndTime;
	}

	public void setPlaybackEndTime(Calendar time) {
		mPlaybackEndTime = time;
	}

	public int getPlaybackChannel() {
		return mPlaybackChannel;
	}

	public void setPlaybackChannel(int chn) {
		mPlaybackChannel = chn;
	}

	public int getPlaybackFileType() {
		return mPlaybackFileType;
	}

	public void setPlaybackFileType(int type) {
		mPlaybackFileType = type;
	}

	public int getPlaybackLocation() {
		return mPlaybackLocation;
	}

	public void setPlaybackLocation(int location) {
		mPlaybackLocation = location;
	}

	public int getPlaybackMediaType() {
		return mPlaybackMediaType;
	}

	public void setPlaybackMediaType(int type) {
		mPlaybackMediaType = type;
	}

	public int getPlaybackStreamType() {
		return mPlaybackStreamType;
	}

	public void setPlaybackStreamType(int type) {
		mPlaybackStreamType = type;
	}

	public int getPlaybackMemoryType() {
		return mPlaybackMemoryType;
	}

	public void setPlaybackMemoryType(int type) {
		mPlaybackMemoryType = type;
	}

	public int getPlaybackAlarm1Type() {
		return mPlaybackAlarm1Type;
	}

	public void setPlaybackAlarm1Type(int type) {
		mPlaybackAlarm1Type = type;
	}

	public int getPlaybackAlarm2Type() {
		return mPlaybackAlarm2Type;
	}

	public void setPlaybackAlarm2Type(int type) {
		mPlaybackAlarm2Type = type;
	}

	@SuppressWarnings("rawtypes")
	public List getPlaybackFileList() {
		return mPlaybackFileList;
	}

	public void setPlaybackFileList(List<SearchFile> list) {
		mPlaybackFileList = list;
	}

	public List<FileInfo> getRecordFileList() {
		return mRecordFileList;
	}

	public void setRecordFileList(List<FileInfo> list) {
		mRecordFileList = list;
	}
}
