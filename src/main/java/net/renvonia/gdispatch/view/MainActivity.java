/*
 * Runs the app's main tabbed screen and holds the alarm state that the other screens share.
 * onCreate starts the video client in client mode and hands the shared alarm and address
 * collections to the app object. It then opens two SQLite databases, loads stored alarms and
 * cached addresses, builds three tabs, starts a session check timer, binds TtxNetService and
 * starts WebSocketService. A receiver registered in onResume and removed in onPause handles pushed
 * alarms: it stores and counts new ones, opens a detail web page for a chosen one, or lowers the
 * badge count. onDestroy logs out when needed, stops timers and services, and closes both
 * databases.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.gviewer.NetClient;
import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.ElementTypeJudgeUtil;
import net.renvonia.common.util.HttpMd5FileUtil;
import net.renvonia.common.util.JsonUtil;
import net.renvonia.common.util.QueryBuilder;
import net.renvonia.common.util.SQLiteDatabaseUtil;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.DevGpsParseInfoBean;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmStatus;
import net.renvonia.gdispatch.cmsv6.model.PushAlarmVehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.cmsv6.push.jiguang.JiGuangPushAlarmApi;
import net.renvonia.gdispatch.model.SqlGpsInfo;
import net.renvonia.gdispatch.service.TtxNetService;
import net.renvonia.gdispatch.service.TtxNetwork;
import net.renvonia.gdispatch.service.WebSocketService;
import net.renvonia.gdispatch.util.GpsParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity{
	

	/**
	 * Broadcast action names. INFO, INFO_DEL and INFO_SHOW are handled by MessageReceiver below,
	 * and FLASH is sent by this class after a pushed alarm is stored.
	 */
	public static final String MESSAGE_RECEIVED_JIGUANG_ALARM_INFO = "net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_CMSV9";
	public static final String MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_DEL = "net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_DEL_CMSV9";

	public static final String MESSAGE_RECEIVED_JIGUANG_ALARM_FLASH = "net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_FLASH_CMSV9";

	public static final String MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_SHOW = "net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_SHOW_CMSV9";

	public static final String MESSAGE_RECEIVED_JIGUANG_ALARM_DEL = "net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_DEL_CMSV9";

	/**
	 * Extra key whose value is the alarm as JSON text; the receiver parses it with JSONObject in
	 * both the INFO and INFO_SHOW branches.
	 */
	public static final String PUSH_ALARM_KEY_MESSAGE = "push_alarm_key_message_cmsv9";

	/**
	 * Int extra carried by the INFO_DEL broadcast: a positive value is subtracted from the badge
	 * count and -1 resets it to zero.
	 */
	public static final String PUSH_ALARM_NUM = "push_alarm_num_cmsv9";

	
	/**
	 * Created in onCreate on the main thread, so messages that SessionStatusTask posts from the
	 * Timer thread are handled on that thread and the session request starts there.
	 */
	private static Handler mHandler;
	/** 会话保持定时器  */
	private Timer mTimerSession;
	
	/**
	 * Message code that SessionStatusTask posts and PushAlarmStatusHandler answers with a session
	 * check request.
	 */
	private static final int MSG_TIMER_SESSION_STATUS = 2;

	
	/**
	 * Global variable
	 */
	private GDispatchApp gDispatchApp;
	
	public static final String DEV_INDO = "devIdno";
	
	private TtxNetwork mNetBind;
	
	private SharedPreferences mPreferences;
	
	/** logger */
	private static final Logger logger = LoggerFactory.getLogger();
	/**
	 * Tab tags; addTab compares against TOOLBAR_ALARMINFO to find the tab whose indicator carries
	 * the badge view.
	 */
	private static String TOOLBAR_SETTING = "setting";
	private static String TOOLBAR_MAPLIST = "maplist";
	private static String TOOLBAR_ALARMINFO = "alarminfo";
 
	/**
	 * Tab positions, set again in onCreate in the order the tabs are added; TAB_INDEX_MAPLIST
	 * picks the tab shown first.
	 */
	private static int TAB_INDEX_MAPLIST = 0;
	private static int TAB_INDEX_ALARMINFO = 1;
	private static int TAB_INDEX_SETTING = 2;
 
	private TabHost mTabHost;
	private Intent[] mTabIntent;
	/**
	 * Set in onCreate and cleared in onDestroy; MessageReceiver returns early while it is null, so
	 * broadcasts arriving after destruction are ignored.
	 */
	private MainActivity gMainActivity = null;
	
	/**
	 * Badge on the alarm tab indicator, assigned by addTab; setAlarmTextViewNum needs it, which is
	 * why onCreate sets the count only after the tabs are built.
	 */
	private TextView mTvAlarmNum;
	
	/**
	 * Application context kept in a static field, used for toasts, push API calls and the FLASH
	 * broadcast.
	 */
	private static Context mContext = null;
	/** 判断应用程序在前台 */
	public static boolean isForeground = false;
	
	/** 是否退出服务程序 */
	private boolean mIsExitService = false;
	
	private MessageReceiver mMessageReceiver;
	
	/**
	 * Alarm database, one file per server and account, opened by initSqlData; null when opening
	 * failed.
	 */
	private SQLiteDatabase mDatabase = null;
	
	private Timer mTimerPushAlarm;
	//实时报警的定时器
	private int DELAY_TIMER_PUSH_ALARM_STATUS = 20000;
	/**
	 * Session check timing in milliseconds, used both as the first delay and as the period: the
	 * first check runs 15 s after start and then every 15 s.
	 */
	private int DELAY_TIMER_SESSION_STATUS = 15000;
	
	private Intent mWebsocketServiceIntent = null;
	
	/**
	 * Address cache database, one file per server and shared by all accounts on it, opened by
	 * initGpsParseSqlData.
	 */
	private SQLiteDatabase mDatabaseGpsParse = null;
	
	private GpsParseUtil mGpsParseUtil;
	//解析Gps缓存
	private List<DevGpsParseInfoBean> mGpsParseInfoBean = Collections.synchronizedList(new ArrayList<DevGpsParseInfoBean>());
	/**
	 * Position string to address text, filled first from the GPS parse database and then from the
	 * alarm database; a later put for the same position replaces the earlier address.
	 */
	private HashMap<String, String> mMapGpsParseInfo = new HashMap<String, String>();
	//刷新时候，缓存的报警数据

	private Map<String, PushAlarmVehicleInfo> mMapVehiAlarmInfoWithGuid = new HashMap<String, PushAlarmVehicleInfo>();
	private List<PushAlarmVehicleInfo> VehiMessageList = new ArrayList<PushAlarmVehicleInfo>();
	
	private Dialog mBackDialog;
	
	/**
	 * Becomes true only after initSqlData has opened and loaded the alarm database; until then
	 * pushed alarms are dropped by the receiver.
	 */
	private boolean isLoadSqlIInfo = false;
	
	/**
	 * Badge count: raised by one for each stored alarm with a known vehicle and lowered or reset
	 * by INFO_DEL broadcasts.
	 */
	private int mAlarmNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		gDispatchApp = (GDispatchApp) getApplication();
 
		gDispatchApp.setMainActivity(this);
		mPreferences = this.getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		
		gMainActivity = this;
		
		mContext = getApplicationContext();
		
		mTabHost = getTabHost();
		mTabHost.setup();
		
		// External storage root with a trailing slash; it is the cache root for the video client
		// and the base path for both database files.
		String strMapImgCache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		
		if (GDispatchApp.PREFERENCES_IS_CLIENT_MODE) {
			//调用视频初始化方法
			NetClient.Initialize(strMapImgCache);
			NetClient.SetSession(gDispatchApp.getJsession() == null ? "" : gDispatchApp.getJsession());
			if (gDispatchApp.getServerAddress() != null && gDispatchApp.getVideoLanIp() != null) {
				// LAN mode is 1 when the server address text contains the configured LAN IP, else
				// 0; this flag tells the video client which of the two directory server addresses
				// to use.
				boolean isLan = gDispatchApp.getServerAddress().indexOf(gDispatchApp.getVideoLanIp()) != -1;
				NetClient.SetDirSvr(gDispatchApp.getVideoWanIp(), gDispatchApp.getVideoLanIp(), gDispatchApp.getVideoPort(), isLan ? 1 : 0);
			}
		}

        // The collections are handed to the app object before the database loads below fill them.
        // mDatabaseGpsParse is still null here, so initGpsParseSqlData passes the opened database
        // again.
        gDispatchApp.setVehiAlarmInfoList(VehiMessageList);
		gDispatchApp.setMapVehiAlarmInfoWithGuid(mMapVehiAlarmInfoWithGuid);
        gDispatchApp.setDataBaseGpsParse(mDatabaseGpsParse);
        gDispatchApp.setMapVehiGpsParseInfo(mMapGpsParseInfo);
        gDispatchApp.setDevGpsParseInfoList(mGpsParseInfoBean);
        
        // The GPS parse cache is loaded first because loadAlarmInfo, called from initSqlData,
        // looks up alarm addresses in mMapGpsParseInfo.
        initGpsParseSqlData(strMapImgCache);
		initSqlData(strMapImgCache);

		// The TabWidget is the second child of the TabHost's first LinearLayout child, which
		// matches the structure of the main layout.
		TabWidget tabWidget = (TabWidget) ((LinearLayout) mTabHost.getChildAt(0)).getChildAt(1);
		mTabIntent = new Intent[3];
        mTabIntent[0] = new Intent(this, MapListActivity.class);
		addTab(tabWidget, R.string.toolbar_terminal, R.drawable.toolbar_select_vehicle, TOOLBAR_MAPLIST, mTabIntent[0]);
		TAB_INDEX_MAPLIST = 0;
		
		mTabIntent[1] = new Intent(this,
				 PushAlarmDeviceListActivityBk.class);
		addTab(tabWidget, R.string.toolbar_push_alarm, R.drawable.toolbar_select_message, TOOLBAR_ALARMINFO, mTabIntent[1]);
		TAB_INDEX_ALARMINFO = 1;

        // The settings tab opens SettingActivity or SettingExActivity depending on the user type
        // flag.
        if (gDispatchApp.getUserType()) {
			mTabIntent[2] = new Intent(this, SettingActivity.class);
		} else {
        	mTabIntent[2] = new Intent(this, SettingExActivity.class);
        }
        addTab(tabWidget, R.string.toolbar_setting, R.drawable.toolbar_select_set_more, TOOLBAR_SETTING, mTabIntent[2]);
		TAB_INDEX_SETTING = 2;

        mTabHost.setOnTabChangedListener(new TabHostChangeListener());
        mTabHost.setCurrentTab(TAB_INDEX_MAPLIST);

		// The handler exists before the timer starts, so the first SessionStatusTask, 15 s later,
		// always finds it set.
		mHandler = new PushAlarmStatusHandler();
		
		gDispatchApp.getAlarmPush();
		runTimerSessionFlash();
		
		// Checks the logo file against the server by MD5 and downloads it if needed; onDestroy
		// stops the download.
		if (GDispatchApp.PREFERENCES_IS_UPDATE_LOGO) {
			mHttpMd5File = new HttpMd5FileUtil(gDispatchApp.getServerAddress(), gDispatchApp.getLogoUrl(), gDispatchApp.getLogoPath(), gDispatchApp.getLogoFile());
			mHttpMd5File.startDown();
		}  
		// Binding only starts the connection; mServerConnection publishes the binder and sends the
		// server and account once it connects.
		if(!bindService(new Intent(this, TtxNetService.class), mServerConnection, Context.BIND_AUTO_CREATE)){
			logger.info("MainActivity bindService Fail");
		}
		
		// The field is null on a new instance, so the WebSocket service is started once per
		// activity instance; onDestroy stops it and clears the field.
		if(mWebsocketServiceIntent == null){
			mWebsocketServiceIntent  = new Intent(this, WebSocketService.class);
			startService(mWebsocketServiceIntent);
			logger.debug("MainActivity start WebSocketService");
		}
		
		// Badge starts from the number of stored alarms that loadAlarmInfo kept for known
		// vehicles.
		mAlarmNum = mMapVehiAlarmInfoWithGuid.size();
		setAlarmTextViewNum(mAlarmNum);
		
	}
	
	/**
	 * Hides the badge at zero; otherwise shows the count, capped as "99+", so 7 shows "7" and 150
	 * shows "99+".
	 */
	private void setAlarmTextViewNum(int num){
		
		if(num == 0){
			mTvAlarmNum.setVisibility(View.GONE);
		}else{
			mTvAlarmNum.setVisibility(View.VISIBLE);
			if(num > 99){
				mTvAlarmNum.setText("99+");
			}else{
				mTvAlarmNum.setText(String.valueOf(num));
			}
		}
		
	}
	
	/**
	 * Opens or creates <root>ttxsqldata/<server>_cmsv9_gpsdata.db and loads its cached addresses.
	 * If opening fails (for example, without storage permission) a toast is shown and the field
	 * stays null, but GpsParseUtil is still started.
	 */
	private void initGpsParseSqlData(String retSqlPath) {
		String sqlDataDb = retSqlPath + "ttxsqldata/" + gDispatchApp.getServer() + "_cmsv9_" + "gpsdata.db";
		try {
			mDatabaseGpsParse = openOrCreateDatabase(sqlDataDb, SQLiteDatabase.OPEN_READWRITE, null);
			mDatabaseGpsParse.execSQL("CREATE TABLE IF NOT EXISTS vehi_gps_log (" +
	                "id integer primary key autoincrement," +  
	                "VehiGpsPos varchar(100)" +
					", VehiGpsPosInfo varchar(100))"
					);
			// Fills mMapGpsParseInfo before initSqlData runs, so stored alarms can be matched to
			// cached addresses.
			loadVehiAddressGpsParse();
		} catch (Exception e) {
			e.printStackTrace(); 
			ToastUtil.showToastEx(mContext, this.getString(R.string.mainActivity_storage_permission));
		}
	
		
		gDispatchApp.setDataBaseGpsParse(mDatabaseGpsParse);

		
		mGpsParseUtil = new GpsParseUtil(gDispatchApp, mContext);
		mGpsParseUtil.startDown();

	}
	
	
	/**
	 * Opens or creates the per-account alarm database and ensures its three tables exist. It then
	 * loads alarms before addresses and marks the data as loaded. On any exception a toast is
	 * shown and isLoadSqlIInfo stays false, but the app-level initialisation at the end still
	 * runs.
	 */
	private void initSqlData(String retSqlPath) {
		String sqlDataDb = retSqlPath + "gdispatch/sql_data/" + gDispatchApp.getServer() + "_cmsv9_" + gDispatchApp.getAccountId() + ".db";
		try {
			mDatabase = openOrCreateDatabase(sqlDataDb, SQLiteDatabase.OPEN_READWRITE, null);
			mDatabase.execSQL("CREATE TABLE IF NOT EXISTS alarm_log (" +
	                "id integer primary key autoincrement," +  
	                "ArmGuid varchar(100)" +
					", ArmDesc varchar(100)" +  
					",DevIDNO varchar(30)" + 
					",VehiIDNO varchar(30)" + 
					", time varchar(30)" +  
					",ArmPos varchar(100)" + 
					",ArmStatus varchar(1000)"+
					",ArmTime varchar(30)"+
					",ArmTypeStr varchar(100)"+
					",ArmImgFile varchar(100)"+
					",ArmFlag SMALLINT"+
					",ArmType SMALLINT"+
					",ArmInfo SMALLINT"+
					",p1 SMALLINT"+
					",p2 SMALLINT"+
					",p3 SMALLINT"+
					",p4 SMALLINT"+
					",handle SMALLINT"+
					",isRead integer not null"+
					 ")"
					);
			mDatabase.execSQL("CREATE TABLE IF NOT EXISTS alarm_gps_log (" +
	                "id integer primary key autoincrement," +  
	                "ArmGpsPos varchar(100)" +
					", ArmGpsPosInfo varchar(100))"
					);
			mDatabase.execSQL("CREATE TABLE IF NOT EXISTS vehi_gps_log (" +
	                "id integer primary key autoincrement," +  
	                "VehiGpsPos varchar(100)" +
					", VehiGpsPosInfo varchar(100))"
					);
			
			// CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so database files
			// created without these columns get them added here.
			if(!SQLiteDatabaseUtil.checkColumnExist1(mDatabase, "alarm_log", "ArmImgFile")){
				mDatabase.execSQL("alter table alarm_log add column ArmImgFile varchar");
			}
			if(!SQLiteDatabaseUtil.checkColumnExist1(mDatabase, "alarm_log", "isRead")){
				mDatabase.execSQL("alter table alarm_log add column isRead integer");
			}
			gDispatchApp.setDataBase(mDatabase);
			// loadAlarmInfo runs before loadVehiAddress, so at that point only addresses from the
			// GPS parse database are in mMapGpsParseInfo.
			loadAlarmInfo();
			loadVehiAddress();
			isLoadSqlIInfo = true;
			gDispatchApp.setmIsLoadSqlIInfo(isLoadSqlIInfo);
		} catch (Exception e) {
			e.printStackTrace(); 
			Toast.makeText(this, R.string.toast_open_read_write_permission, Toast.LENGTH_LONG).show();
		}

		gDispatchApp.initDatabaseAndGpsInfoMap();
		gDispatchApp.geoSqlAllVehiAddress();
	}
	
	/**
	 * Copies every vehi_gps_log row into mMapGpsParseInfo with the position as the key; the cursor
	 * is closed once all rows are read.
	 */
	private void loadVehiAddressGpsParse() {
		
		if (mDatabaseGpsParse != null) {
			Cursor cursor = mDatabaseGpsParse.rawQuery("SELECT * FROM vehi_gps_log", null);		
			SqlGpsInfo sqlGpsInfo;
			while (cursor.moveToNext()) {
				sqlGpsInfo = new SqlGpsInfo();
				sqlGpsInfo.setSqlPostion(cursor.getString(cursor.getColumnIndex("VehiGpsPos")));
				sqlGpsInfo.setSqlAddress(cursor.getString(cursor.getColumnIndex("VehiGpsPosInfo")));	
				mMapGpsParseInfo.put(sqlGpsInfo.getSqlPostion(), sqlGpsInfo.getSqlAddress());
			}
			cursor.close();
		}
	}
	
 
	@Override
	protected void onDestroy() {
		// Only a client mode session that has not already logged out sends a logout request;
		// mainActivitySigeOut sets the logout flag first, so that path skips this block.
		if (GDispatchApp.PREFERENCES_IS_CLIENT_MODE && !gDispatchApp.getLogout()) {
			SharedPreferences.Editor editor = getSharedPreferences(
					"net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE)
					.edit();

			// Saves auto_login as true so the next launch logs in again without the login form.
			editor.putBoolean("auto_login", true);
			editor.commit();

			String url;
			// With alarm push on, the logout URL carries the push registration id and type 2, and
			// push is stopped before the request is sent.
			if(gDispatchApp.getAlarmPush()){
				url = gDispatchApp.getServerAddress() + "LoginAction_logout.action?isApp=1&register=" + gDispatchApp.getmPushAlarmRid()+"&type=2";
				JiGuangPushAlarmApi.stopPushAlarm(this.getApplicationContext());
			}else{
				url = gDispatchApp.getServerAddress() + "LoginAction_logout.action";
			}

			AsyncHttpClient.sendRequest(this, url, null, null);

			gDispatchApp.setLogout(true);
			gDispatchApp.setChangeAccount(true);
			
		}
		
		logger.info("MainActivity onDestroy ");
		
		// TtxNetService is stopped only after a back key press and when auto_exit allows it;
		// otherwise it keeps running after the screen closes.
		if (mIsExitService && mPreferences.getBoolean("auto_exit", true)) {
			stopService(new Intent(this, TtxNetService.class));
			logger.info("MainActivity onDestroy stop net service ");
		}
		
		// The receiver is removed before the databases close so no pushed alarm is written to a
		// closed database.
		unregisterMessageReceiver();
		
		cancelTimerPushAlarmFlash();
		cancelTimerSessionFlash();
		
		if (mBackDialog != null) {
			mBackDialog.dismiss();
		}
		
		if (mHttpMd5File != null) {
			mHttpMd5File.stopDown();
		}

		gMainActivity = null;

		isForeground = false;
		
		if (mDatabase != null) {
			mDatabase.close();
		}
		
		// The GPS parse helper is stopped before its database is closed below.
		if (mGpsParseUtil != null) {
			mGpsParseUtil.stopDown();
		}
		if (mDatabaseGpsParse != null) {
			mDatabaseGpsParse.close();
		}
		
		
		// The WebSocket is closed before its service is stopped, and the intent is cleared so this
		// block runs only once.
		if (mWebsocketServiceIntent != null) {
			WebSocketService.closeWebsocket(true);
			stopService(mWebsocketServiceIntent);
			mWebsocketServiceIntent = null;
			
		}
		// Unbinds once and clears the field so a second pass does not unbind again.
		if (mServerConnection != null) {
			unbindService(mServerConnection);
			mServerConnection = null;
		}
		
		super.onDestroy();
	}
	
	/**取消定时器任务*/
	private void cancelTimerPushAlarmFlash() {
		// 取消运行任务和任务计划
		if (mTimerPushAlarm != null)
			mTimerPushAlarm.cancel();
		
		// A cancelled java.util.Timer cannot be reused, so the field is cleared and a new Timer
		// must be created to schedule again.
		mTimerPushAlarm = null;
	}
	
	private HttpMd5FileUtil mHttpMd5File;
	
    private ServiceConnection mServerConnection1 = new ServiceConnection() { 
        @Override
        public void onServiceDisconnected(ComponentName name) { 
        	mNetBind = null;
        	gDispatchApp.setNetBind(mNetBind);
        } 

        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	mNetBind = TtxNetwork.Stub.asInterface(service);
        	
        	gDispatchApp.setNetBind(mNetBind);
        } 
    };
    
    /**
     * Connection used by bindService in onCreate and by unbindService in onDestroy. On connect it
     * wraps the binder as the TtxNetwork AIDL interface and publishes it through the app object.
     * Unless the app runs without a login page, it passes the server and account, skipping the
     * call if either is null.
     */
    private ServiceConnection mServerConnection = new ServiceConnection() { 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) { 
            mNetBind = TtxNetwork.Stub.asInterface(service); 
          	gDispatchApp.setNetBind(mNetBind);
          
            if (!GDispatchApp.PREFERENCES_NO_LOGIN_PAGE) {
                try {
                	
                	if (gDispatchApp.getServer() != null && gDispatchApp.getAccount() != null) {
                		mNetBind.setServerAndAccount(gDispatchApp.getServer(), gDispatchApp.getAccount());
                	} else {
                		logger.info("onServiceConnected server or account null");
                	}
                	
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        } 

        @Override
        public void onServiceDisconnected(ComponentName name) { 
            // Clears the binder in the app object too, so other screens do not call a disconnected
            // service.
            mNetBind = null;
            gDispatchApp.setNetBind(mNetBind);
        } 
    };
    
    
	/**
	 * Handles the session check on the main thread: it requests the fixed TTS info list with the
	 * temporary session id, and SessionStatusResponseListener reads only the result code.
	 */
	final class PushAlarmStatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER_SESSION_STATUS:
				String urlBuff = gDispatchApp.getServerAddress() 
						+ "StandardApiAction_getFixedTtsInfoList.action?"
						+ "jsession=" + gDispatchApp.getJsessionTmp();
				AsyncHttpClient.sendRequest(this, urlBuff, null, new SessionStatusResponseListener());
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Runs on the Timer's own thread and only posts a message, leaving the HTTP request to the
	 * handler.
	 */
	final class SessionStatusTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_TIMER_SESSION_STATUS;
			mHandler.sendMessage(message);
		}
	}

 
	/**
	 * Cancels any running timer first so a restart never leaves two timers polling.
	 */
	private void runTimerSessionFlash() {
		cancelTimerSessionFlash();
		mTimerSession = new Timer();
		mTimerSession.schedule(new SessionStatusTask(), DELAY_TIMER_SESSION_STATUS, DELAY_TIMER_SESSION_STATUS);
	}
 
	private void cancelTimerSessionFlash() {
		if (mTimerSession != null)
			mTimerSession.cancel();
		mTimerSession = null;
	}
	
	/** 会话保持 */
	final class SessionStatusResponseListener extends AbstractAsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject json) {
			if (!isFinishing()) {
				try {
					if (5 == json.getInt("result")) {
						mainActivitySigeOut();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onFailure(Throwable cause) {
		}
	}
	
	/**
	 * Marks the session invalid and clears auto_login so LoginActivity shows the form, then opens
	 * it and clears cached vehicles. The logout flag is set before finish so onDestroy sends no
	 * second logout request.
	 */
	private void mainActivitySigeOut() {
		gDispatchApp.setInvalidSession(true);
		ToastUtil.showToast(MainActivity.this, R.string.monitorActivity_session_invalid);
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("auto_login", false);
		editor.commit();
		
		gDispatchApp.setLogout(true);	
		Intent intent = new Intent();
		intent.putExtra("auto_login", false);
		intent.setClass(MainActivity.this, LoginActivity.class);
		startActivity(intent);
		gDispatchApp.clearAllVehicle();
		finish();
	}
	
	/** 动态注册推送报警器 */
	private void registerMessageReceiver() {
		// Registers only when no receiver is held, so repeated onResume calls do not register
		// twice.
		if (mMessageReceiver == null) {
		    mMessageReceiver = new MessageReceiver();
		    IntentFilter filter = new IntentFilter();
		    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		    filter.addAction("net.renvonia.MESSAGE_RECEIVED_GPS");
		    filter.addAction("net.renvonia.MESSAGE_RECEIVED_TTS");
		    filter.addAction("net.renvonia.MESSAGE_RECEIVED_ORT");
		    filter.addAction("net.renvonia.MESSAGE_RECEIVED_FILE");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_LIVE");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_UPDATE");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DOCONFIG");
			filter.addAction("net.renvonia.MESSAGE_RECEIVEDSIGNOUT");
			filter.addAction(MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_DEL);
		    filter.addAction(MESSAGE_RECEIVED_JIGUANG_ALARM_INFO);
		    filter.addAction(MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_SHOW);
		    
		    // From Android 13, a receiver registered at runtime must state whether it is exported;
		    // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		    	getApplicationContext().registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		    } else {
		    	getApplicationContext().registerReceiver(mMessageReceiver, filter);
		    }
	    }
	}
	
	/**
	 * 消息接收器
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts once onDestroy has cleared gMainActivity.
			if (gMainActivity == null) {
				return;
			}
			
			if ("net.renvonia.MESSAGE_RECEIVED_FILE".equals(intent.getAction())) {
				String file = intent.getStringExtra("file");
				gMainActivity.doFileUploadFinished(file);
			} else if ("net.renvonia.MESSAGE_RECEIVEDSIGNOUT".equals(intent.getAction())) {
				mainActivitySigeOut(); 
			} else if ("net.renvonia.MESSAGE_RECEIVED_LIVE".equals(intent.getAction())) {

			} else if ("net.renvonia.MESSAGE_RECEIVED_UPDATE".equals(intent.getAction())) {
 
			} else if ("net.renvonia.MESSAGE_RECEIVED_DOCONFIG".equals(intent.getAction())) {

			}
			else if(MESSAGE_RECEIVED_JIGUANG_ALARM_INFO.equals(intent.getAction())){
				// A pushed alarm is handled only when push is on, the alarm database is open, the
				// app has vehicles and stored alarms have finished loading.
				if(!gDispatchApp.getAlarmPush()){
					return ;
				}
				
				if(mDatabase == null){
					return;
				}
				
				if(!gDispatchApp.isHasVehicle()){
					return;
				}
				
				if(!isLoadSqlIInfo){
					return;
				}
				try {
					Bundle bundle = intent.getExtras();
					String message = bundle.getString(PUSH_ALARM_KEY_MESSAGE);
					JSONObject json = new JSONObject(message);
					if (json.length() > 0) {
						PushAlarmStatus bean = (PushAlarmStatus) JsonUtil.fromJsonToJava(
								MainActivity.this, json, PushAlarmStatus.class);

						long id;
			    		// The local receive time in yyyy-MM-dd HH:mm:ss fills the time column,
			    		// separate from the alarm's own ArmTime.
			    		Calendar calendar = Calendar.getInstance();
			            SimpleDateFormat dateformat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			            String timeNow = dateformat.format(calendar.getTime());
			            
	            		ContentValues values = new ContentValues();
			            values.put("ArmDesc", bean.getArmDesc());
			            values.put("ArmFlag", bean.getArmFlag());
			            values.put("ArmGuid", bean.getArmGuid());
			            values.put("ArmPos", bean.getArmPos());
			            values.put("ArmStatus", bean.getArmStatus());
			            values.put("ArmTime", bean.getArmTime());
			             
			            values.put("ArmType", bean.getArmType());
			            values.put("ArmTypeStr", bean.getArmTypeStr());
			            values.put("DevIDNO", bean.getDevIDNO());
			            values.put("VehiIDNO", bean.getVehiIDNO());
			            values.put("time", timeNow); 
			            
			            values.put("ArmInfo", bean.getArmInfo());
			            values.put("p1", bean.getP1());
			            values.put("p2", bean.getP2());
			            values.put("p3", bean.getP3());
						values.put("p4", bean.getP4());
						values.put("ArmImgFile", ElementTypeJudgeUtil.JudgeStringNull(bean.getArmImgFile()));
						// A new row starts as unhandled (handle 0) and unread (isRead 0).
						values.put("handle", 0);
						values.put("isRead", 0);
			            
			            id = mDatabase.insert("alarm_log", null, values);
			            
			            // insert returns -1 on failure; only stored alarms go on to memory and the
			            // badge, and an alarm for a vehicle the app does not know stays in the
			            // database only.
			            if (id != -1) { 										//插入成功
			        		boolean bIsVehi = false;
			        		boolean bHaveVehi = false;

			        		VehicleInfo bean2 = gDispatchApp.findVehicleWithVehiIdno(bean.getVehiIDNO());
			        		if (bean2 != null) {
			    				bIsVehi = true;
			    				bHaveVehi = true;
			    			}
			        		
			        		if(bHaveVehi){
				        		PushAlarmMsg infoBean = new PushAlarmMsg();
				    			infoBean.setTime(bean.getArmTime());
				    			infoBean.setAlarmDesc(bean.getArmDesc());
				    			infoBean.setAlarmTypeStr(bean.getArmTypeStr());
				    			infoBean.setAlarmGuid(bean.getArmGuid());
				    			infoBean.setAlarmStatus(bean.getArmStatus());
				    			infoBean.setVehiIDNO(bean.getVehiIDNO());
				    			infoBean.setP1(bean.getP1());
				    			infoBean.setP2(bean.getP2());
				    			infoBean.setP3(bean.getP3());
				    			infoBean.setP4(bean.getP4());
				    			infoBean.setAlarmType(bean.getArmType());
				    			infoBean.setHandelStatus(0);
				    			infoBean.setListType(1);
				    			infoBean.setArmPostion(bean.getArmPos());
				    			infoBean.setDevId(bean.getDevIDNO());
				    			infoBean.setArmInfo(bean.getArmInfo());
				    			infoBean.setAlarmImgFile(bean.getArmImgFile());
				    			infoBean.setRead(false);
				    			
				    			
				    			PushAlarmVehicleInfo vehiBean = new PushAlarmVehicleInfo();
				    			vehiBean.setAlarmGuid(bean.getArmGuid());
				    			vehiBean.setAlarmType(bean.getArmType());
				    			vehiBean.setAlarmTypeStr(bean.getArmTypeStr());
				    			vehiBean.setArmInfo(bean.getArmInfo());
				    			vehiBean.setTime(bean.getArmTime());
				    			vehiBean.setVehiIDNO(bean.getVehiIDNO());
				    			vehiBean.setAlarmImgFile(bean.getArmImgFile());
				    			vehiBean.setArmPostion(bean.getArmPos());
				    			vehiBean.setbIsVehi(bIsVehi);
				    			// Type 638 on a known vehicle marks the entry as having an alarm
				    			// file.
				    			if(bIsVehi && bean.getArmType() == 638){
				    				vehiBean.setbIsAlarmFile(true);
				    			}
				    			
				    			// The app object merges the new entry into its shared alarm list;
				    			// if the entry still has no messages afterwards, the message is
				    			// added to it directly.
				    			gDispatchApp.addAndSetVehiAlarmInfoListEx(vehiBean, bIsVehi, true, infoBean);
				    			
				    			if (vehiBean.getAlarmNum() == 0) {
				    				vehiBean.addVehiAlarmInfo(infoBean);
				    			}

				    			gDispatchApp.setPushAlarmVehicleInfo(vehiBean);
				    			
								// A repeated GUID replaces the map entry, but the badge count
								// below still rises by one.
								mMapVehiAlarmInfoWithGuid.put(vehiBean.getAlarmGuid(), vehiBean);
 
								// FLASH tells other screens that the shared alarm data has
								// changed.
								Intent intentFlash = new Intent(MESSAGE_RECEIVED_JIGUANG_ALARM_FLASH);
								mContext.sendBroadcast(intentFlash);
								
								mAlarmNum = mAlarmNum + 1;
								setAlarmTextViewNum(mAlarmNum);
			        		}
			            }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_SHOW.equals(intent.getAction())){

				// Opens the web detail page for one alarm; the page URL depends on the alarm type
				// and info code.
				if(mDatabase == null){
					return;
				}
				Bundle bundle = intent.getExtras();
				String message = bundle.getString(PUSH_ALARM_KEY_MESSAGE);
				try {
					JSONObject json = new JSONObject(message);
					if (json.length() > 0) {
						try {
							PushAlarmStatus bean = (PushAlarmStatus) JsonUtil.fromJsonToJava(
									MainActivity.this, json, PushAlarmStatus.class);
							
				    		int isHandlValue = 0;
				    		Cursor cursor;
				    		// Reads the stored handle status for this GUID and device; if several
				    		// rows match, the last one read wins, and with none it stays 0.
				    		cursor =  mDatabase.rawQuery("SELECT * FROM alarm_log WHERE ArmGuid = ? and DevIDNO = ?", new String[]{bean.getArmGuid(),bean.getDevIDNO()});
				    		while (cursor.moveToNext()) {
								isHandlValue = cursor.getInt(cursor.getColumnIndex("handle"));
								logger.log(Level.INFO, "PushAlarmMessageReceiver IsHandleAlarm: " + isHandlValue);
							}
							cursor.close();
							
							QueryBuilder qb = new QueryBuilder(gDispatchApp.getServerAddress());
							String username = gDispatchApp.getJsessionTmp();
							
				    		String title = "";
							String serverId = "";
				    		int mapTypeFlash = gDispatchApp.getMapType();
				    		// Map type 3 is sent to the page as 9.
				    		if (mapTypeFlash == 3) {
				    			mapTypeFlash = 9;
				    		}
				    		
				    		// Type 113 uses info 21 or 29 to pick a page. With any other info
				    		// under type 113 the title stays empty and no page path is appended.
				    		if (bean.getArmType() == 113) {
								if (bean.getArmInfo() == 21) {
									title = getText(R.string.push_alarm_title).toString() + ":" 
											+ getText(R.string.push_alarm_chaguang).toString();
									
									qb.append("808gps/mobile/inspectMobile.html?ArmGuid=");
									qb.append(bean.getArmGuid());
									qb.append("&p1=" + bean.getP1());
									qb.append("&p2=" + bean.getP2());
									qb.append("&p3=" + bean.getP3());
									
									// CRLF line breaks in the status text become <br/> so the page
									// shows them as breaks.
									qb.append("&content= " + bean.getArmStatus().replaceAll("\r\n", "<br/>"));
									
									
								
								
									String objText = bean.getArmDesc();
									// objID is the text before the first '|' of ArmDesc and
									// serverId the second ';' field; for example "A|x;B;C" gives
									// objID "A" and serverId "B". A description without '|' throws
									// inside the try, and no page opens.
									String objID = objText.substring(0, objText.indexOf("|"));
									String[] strings2 = objText.split(";");
									for (int i = 0, j = strings2.length; i < j; i++) {
										if (i == 1) {
											serverId = strings2[1].toString();
										}
									}
									qb.append("&objID=" + objID);
									qb.append("&serverId=" + serverId);
									qb.append("&ArmTime=" + bean.getArmTime());
									
									qb.append("&jsession=" + username);
									qb.append("&handleStatus=" + isHandlValue);
								} else if (bean.getArmInfo() == 29) {
									title = getText(R.string.push_alarm_title).toString() + ":" + getText(R.string.push_alarm_duban).toString();
									qb.append("808gps/mobile/alarmSupervision.html?vehiIdno=");
									qb.append(bean.getVehiIDNO());
									
									qb.append("&ArmTime=" + bean.getArmTime());
									qb.append("&ArmGuid=" + bean.getArmGuid());
									
									qb.append("&jsession=" + username);
									qb.append("&handleStatus=" + isHandlValue);
								}
							} else {
								// Other types open the alarm detail page; policeName comes from
								// the vehicle's getPname value when the vehicle is known and is
								// empty otherwise.
								title = bean.getVehiIDNO();
								
								VehicleInfo bean2 = gDispatchApp.findVehicleWithVehiIdno(bean.getVehiIDNO());
								if (bean2 != null) {
									serverId = bean2.getPname();
								}
								
								qb.append("808gps/mobile/alarmDetailMobile.html?VehiIDNO=");
								qb.append(ShowPushAlarmInfoActivity.encodeParam(bean.getVehiIDNO()));
								qb.append("&ArmGuid=" + bean.getArmGuid());
								qb.append("&ArmTime=" + bean.getArmTime());
								qb.append("&armType=" + bean.getArmType());
								
								qb.append("&jsession=" + username);
								qb.append("&alarmHandle=" + isHandlValue);
								
								qb.append("&policeName=" + ShowPushAlarmInfoActivity.encodeParam(serverId));
								qb.append("&toMap=" + mapTypeFlash);
								qb.append("&language=" + gDispatchApp.getLanguage());
								// The two privilege checks become 1 or 0 page flags.
								qb.append("&hasTTs=" + (gDispatchApp.checkPrivi("656") ? 1 : 0));
								qb.append("&hasHp=" + (gDispatchApp.checkPrivi("680") ? 1 : 0));
 
							}
							 
							String url = qb.toString();
							
							
							Intent intent1 = new Intent();
							intent1.putExtra("title", title);
							intent1.putExtra("url", url);
							intent1.setClass(MainActivity.this, WebViewActivity.class);
							// Request code 1; the result comes back through onActivityResult,
							// which passes it to the map list tab when that tab is current.
							MainActivity.this.startActivityForResult(intent1, 1);
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			else if(MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_DEL.equals(intent.getAction())){
				Bundle bundle = intent.getExtras();
				// For example, a count of 5 and num 2 give 3. A value of -1 clears the badge, and
				// 0 or other negative values change nothing.
				int num = bundle.getInt(PUSH_ALARM_NUM);
				if(num > 0){
					mAlarmNum = mAlarmNum - num;
					setAlarmTextViewNum(mAlarmNum);
				}else{
					if(num == -1){
						mAlarmNum = 0;
						setAlarmTextViewNum(mAlarmNum);
					}
				}
			}
			
		}
	}
	
	
	protected void unregisterMessageReceiver() {
		if (mMessageReceiver != null) {
			getApplicationContext().unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		
		// Push is resumed only while the session is valid, and both push calls run only when
		// getPushChannelNum returns 0.
		if (gDispatchApp.getAlarmPush()) {
			if (!gDispatchApp.getInvalidSession()) {//用户未被删除
				if(gDispatchApp.getPushChannelNum() == 0){
					JiGuangPushAlarmApi.resumePushAlarm(mContext);
				}
			}
			
			if(gDispatchApp.getIscleanAlarmInfo()){
				if(gDispatchApp.getPushChannelNum() == 0){
					JiGuangPushAlarmApi.clearAllNotifications(mContext);
				}
			}
		}
		// Registering here and removing in onPause means alarms broadcast while the screen is
		// paused are not handled by this activity.
		registerMessageReceiver();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isForeground = false;
		
		// Does the same as unregisterMessageReceiver, so onDestroy finds nothing left to remove.
		if (mMessageReceiver != null) {
			getApplicationContext().unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// On back key release, shows the exit flow unless the app flagged that a popup
				// already handled this back press; in that case the flag is cleared and the event
				// goes on to the default handling.
				if (!gDispatchApp.IsPopupKeyBack()) {
					doBackEvent();
					return true;
				} else {
					gDispatchApp.SetIsPopupKeyBack(false);
				}
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Marks that the user is leaving by the back key, which lets onDestroy stop
			// TtxNetService.
			mIsExitService = true;
			doBackEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void doBackEvent() {
		
		// Outside direct mode the exit is confirmed in a dialog kept in mBackDialog so onDestroy
		// can dismiss it; direct mode finishes at once.
		if (!gDispatchApp.getDirectMode()) {
			// 提示exit

			mBackDialog = new AlertDialog.Builder(this).setTitle(R.string.exit_title).setMessage(R.string.exit_tip)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					}).setNegativeButton(getString(R.string.cancel), null).create();
			mBackDialog.show();
		} else {
			MainActivity.this.finish();
		}
	}

	/**
	 * Inflates the tab indicator, whose child 0 is the icon and child 1 the title, and sets the
	 * intent as the tab content; the alarm tab's badge view is stored in mTvAlarmNum.
	 */
	public void addTab(TabWidget tabWidget, int resTitleId, int resIconId,
			String tag, Intent intent) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator_white, tabWidget, false);
		
		if(tag.equals(TOOLBAR_ALARMINFO)){
			mTvAlarmNum = (TextView) layout.findViewById(R.id.main_tab_new_message);
		}
		
		TextView textView = (TextView) layout.getChildAt(1);
		textView.setText(resTitleId);
		
		ImageView iconView = (ImageView) layout.getChildAt(0);
		iconView.setBackgroundResource(resIconId);
		
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(layout);
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
	}
	
	public void exit() {
		finish();
	}
	
	public Activity getActivity() {
		return MainActivity.this;
	}
	
	/** Results of what a tab started from here (the camera for the group page) go on to the tab. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (getCurrentActivity() instanceof MapListActivity) {
			((MapListActivity) getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Picks the toast by whether the name contains "jpg", then "aac", and treats anything else as
	 * video; for example "clip.mp4" gives the video toast.
	 */
	public void doFileUploadFinished(String filename) {
		logger.info("MainActivity doFileUploadFinished file:" + filename);
		if (filename.lastIndexOf("jpg") != -1) {
			Toast.makeText(this, R.string.toast_image_upload_success, Toast.LENGTH_SHORT).show();
		} else if (filename.lastIndexOf("aac") != -1) {
			Toast.makeText(this, R.string.toast_recording_upload_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.toast_video_upload_success, Toast.LENGTH_SHORT).show();
		}
	}
	
	final class TabHostChangeListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tag) {
		}
	}
	
	/**
	 * Rebuilds in-memory alarm entries from every alarm_log row. Only rows whose vehicle is found
	 * through findOrgVehicleWithVehiIdno are added to the app list, with the new-alarm flag false.
	 */
	private void loadAlarmInfo() {
		if (mDatabase != null) {
			Cursor cursor = mDatabase.rawQuery("SELECT * FROM alarm_log", null);
	
			PushAlarmVehicleInfo vehiBean;
	
			while (cursor.moveToNext()) {
				vehiBean = new PushAlarmVehicleInfo();
				PushAlarmMsg infoBean = new PushAlarmMsg();
				infoBean.setTime(cursor.getString(cursor.getColumnIndex("ArmTime")));
				infoBean.setAlarmDesc(cursor.getString(cursor.getColumnIndex("ArmDesc")));
				infoBean.setAlarmTypeStr(cursor.getString(cursor.getColumnIndex("ArmTypeStr")));
				infoBean.setAlarmGuid(cursor.getString(cursor.getColumnIndex("ArmGuid")));
				infoBean.setAlarmStatus(cursor.getString(cursor.getColumnIndex("ArmStatus")));
				infoBean.setVehiIDNO(cursor.getString(cursor.getColumnIndex("VehiIDNO")));
				infoBean.setP1(cursor.getInt(cursor.getColumnIndex("p1")));
				infoBean.setP2(cursor.getInt(cursor.getColumnIndex("p2")));
				infoBean.setP3(cursor.getInt(cursor.getColumnIndex("p3")));
				infoBean.setP4(cursor.getInt(cursor.getColumnIndex("p4")));
				infoBean.setAlarmType(cursor.getInt(cursor.getColumnIndex("ArmType")));
				infoBean.setHandelStatus(cursor.getInt(cursor.getColumnIndex("handle")));
				infoBean.setListType(1);
				infoBean.setArmPostion(cursor.getString(cursor.getColumnIndex("ArmPos")));
				infoBean.setDevId(cursor.getString(cursor.getColumnIndex("DevIDNO")));
				infoBean.setArmInfo(cursor.getInt(cursor.getColumnIndex("ArmInfo")));
				infoBean.setAlarmImgFile(cursor.getString(cursor.getColumnIndex("ArmImgFile")));
				infoBean.setnIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				
				vehiBean.setTime(infoBean.getTime());
				vehiBean.setAlarmTypeStr(infoBean.getAlarmTypeStr());
				vehiBean.setVehiIDNO(infoBean.getVehiIDNO());
				vehiBean.setAlarmType(infoBean.getAlarmType());
				vehiBean.setArmInfo(infoBean.getArmInfo());
				vehiBean.setAlarmGuid(infoBean.getAlarmGuid());
				vehiBean.setArmPostion(infoBean.getArmPostion());
				vehiBean.setDirverId(infoBean.getP4());
				vehiBean.setAlarmTypeStr(infoBean.getAlarmTypeStr());
				vehiBean.setAlarmStatus(infoBean.getAlarmStatus());
				
				boolean bIsVehi = false;
				boolean bHaveVehi = false;
				
				if (gDispatchApp.findOrgVehicleWithVehiIdno(vehiBean.getVehiIDNO()) != null) {
					bIsVehi = true;
					bHaveVehi = true;
				}
				vehiBean.setbIsVehi(bIsVehi);
				if(bHaveVehi){
					
					gDispatchApp.addAndSetVehiAlarmInfoListEx(vehiBean, bIsVehi, false, infoBean);
					
					// The alarm position string, not a device id, is the key into
					// mMapGpsParseInfo; a cached non-empty address is used directly.
					String devid = vehiBean.getArmPostion();
					boolean ishaveAddress = false;
					if (null != devid) {
						String sqlAddress = mMapGpsParseInfo.get(devid);
						if(sqlAddress != null){
							if(!sqlAddress.isEmpty()){
								vehiBean.setAddress(sqlAddress);
								vehiBean.setbIsAddress(true);
								ishaveAddress = true;
							}
						}
						// Without a cached address the position is split, so "22.5,113.9" sets
						// latitude 22.5 and longitude 113.9, empty parts are skipped, and an
						// address lookup is requested for the GUID.
						if(!ishaveAddress){
							// 位置串为 "纬度,经度"
							String[] strings2 = devid.split(","); 
							for (int i = 0, j = strings2.length; i < j; i++) {
								if (strings2[i] != null && !strings2[i].equals("")) {
									if (i == 0) { 
										vehiBean.setdWeiDu(Double.valueOf(strings2[i]));
									} else if (i == 1) { 
										vehiBean.setdJingDu(Double.valueOf(strings2[i]));
									}
								}
							}
							gDispatchApp.geoVehiAlarmAddress(vehiBean.getAlarmGuid(), false);	
						}
				
						// Entries with a null position are not put in the GUID map, so they are
						// not counted in the first badge value.
						mMapVehiAlarmInfoWithGuid.put(vehiBean.getAlarmGuid(), vehiBean);
					}
				}
			}
			cursor.close();
		}
	}
	
	
	/**
	 * Loads both address tables of the alarm database into mMapGpsParseInfo; alarm_gps_log is read
	 * last, so its address wins when a position appears in both tables.
	 */
	private void loadVehiAddress() {
		if (mDatabase != null) {
			Cursor cursor = mDatabase.rawQuery("SELECT * FROM vehi_gps_log", null);
			
			SqlGpsInfo sqlGpsInfo;
			while (cursor.moveToNext()) {
				sqlGpsInfo = new SqlGpsInfo();
				sqlGpsInfo.setSqlPostion(cursor.getString(cursor.getColumnIndex("VehiGpsPos")));
				sqlGpsInfo.setSqlAddress(cursor.getString(cursor.getColumnIndex("VehiGpsPosInfo")));	
				mMapGpsParseInfo.put(sqlGpsInfo.getSqlPostion(), sqlGpsInfo.getSqlAddress());
			}
			cursor.close();
			
			Cursor cursor2 = mDatabase.rawQuery("SELECT * FROM alarm_gps_log", null);
			
			while (cursor2.moveToNext()) {
				sqlGpsInfo = new SqlGpsInfo();
				sqlGpsInfo.setSqlPostion(cursor2.getString(cursor2.getColumnIndex("ArmGpsPos")));
				sqlGpsInfo.setSqlAddress(cursor2.getString(cursor2.getColumnIndex("ArmGpsPosInfo")));	
				mMapGpsParseInfo.put(sqlGpsInfo.getSqlPostion(), sqlGpsInfo.getSqlAddress());
			}
			cursor2.close();
		}
	}
}
