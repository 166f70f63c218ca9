/*
 * Runs the app's long-lived background service. onCreate starts the encoder and network
 * singletons, opens a SQLite log and text-to-speech engine, and registers a connectivity receiver,
 * an app broadcast receiver and a Settings observer; onDestroy undoes them in roughly reverse
 * order. Broadcasts either update shared static state (config and snapshot flags, network type in
 * preferences) or drive group operations; the append and update paths refetch the whole dispatch
 * list over HTTP and rebuild the app's group list in getVehicleGroup. Speech and server-change
 * requests go through mHandler. The static gTtxNetService is set on create and cleared on destroy,
 * and static callbacks check it before acting.
 */
package net.renvonia.gdispatch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.AssetsCopyTOSDcardHelper;
import net.renvonia.common.util.FileUtil;
import net.renvonia.common.util.JsonUtil;
import net.renvonia.common.util.WifiHelper;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.avenc.TtxAVEncService;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.MemberLiteEx;
import net.renvonia.gdispatch.cmsv6.model.bd808.MemberGroup;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.model.TtsMessage;
import net.renvonia.gdispatch.widget.CameraInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtxNetService extends Service{
	
	// log定义
    private final static Logger logger = LoggerFactory.getLogger();
    /**
     * Static, so it survives service re-creation within one process: the first connectivity
     * broadcast after process start passes false to updateNetworkInfo, and every later one passes
     * true.
     */
    private static boolean isFirstChange = true;
    
	/**
	 * Static handle to the live instance. It is set at the start of onCreate and nulled at the end
	 * of onDestroy. MessageReceiver and MemberGroupeResponseListener return early while it is
	 * null.
	 */
	public static TtxNetService gTtxNetService =null;

    /**
     * Static so the static MessageReceiver can read and write it. It is assigned in onCreate and
     * assigned again, with the same file name, in WebServerThread.run.
     */
    private static SharedPreferences mPreferences;
	
	/**
	 * Application context kept for the Settings observer and the JSON conversion in
	 * getVehicleGroup. It is assigned in onCreate before registerConfigReceiverData uses it.
	 */
	private static Context mContext = null;

    /**
     * Stays null until initTtxStreamSo chooses the 32- or 64-bit library name.
     * checkTtxLibraryExist and checkUpdateTtxLibrary build file paths from it, so they only work
     * after that choice.
     */
    private String cpuType = null;
    /**
     * Written by initWebServer and read by WebServerThread, which stores it as the new
     * "webserver_version" once the copy is done.
     */
    private int mResVersion;
    private TtxNetBind mTtxNetBind;
	private WebServerThread mWebServerThread = null;
	private GDispatchApp mDipatchApp;
	
	/**
	 * Set when a config-reply broadcast arrives; SetDoConfigChange and getDoConfigChange read or
	 * reset it.
	 */
	private static boolean mDoConfigChange = false;
	/**
	 * One flag per channel, so valid channel indexes are 0 to 15. A snapshot-reply broadcast sets
	 * the entry for mChannel.
	 */
	private static boolean mDoSnapChange[] = new boolean[16];;
	
    // 文字语音初始化
    public TextToSpeech mSpeech;
    public static final int MSG_SERVER_CHANGE = 1;
    public static final int MSG_SERVER_TTS_MESSAGE = 2;
	private ContentObserver mObserver;
    
	private MessageReceiver mMessageReceiver;
	
	public static final String DATA_TEMP = "xxxxx";
	public SQLiteDatabase mDatabase;
	/**
	 * Last channel passed to SetDoSnapChange. The snapshot-reply branch of MessageReceiver marks
	 * this channel.
	 */
	private static int mChannel = 0;
	
	private TtxFeedDog mFeedDog;
	
	/**
	 * Set by the network-type broadcasts (1 for wifi, 2 for wifi AP, 3 for 4G) and persisted as
	 * "network_type".
	 */
	private static int mNetworkType = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns the binder built in onCreate, which holds a back reference to this service.
		return mTtxNetBind;
	}
 
	@Override
	public void onCreate() {
		// The order matters. gTtxNetService and mPreferences are set before any receiver is
		// registered because the static receiver reads them. The encoder is started before the
		// network interface because the network interface is passed the encoder's channel count.
		// The account is copied only after the network interface has started.
		super.onCreate();

		gTtxNetService = this;
		
		mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9",
				MODE_PRIVATE);
		
		mDipatchApp = (GDispatchApp) this.getApplication();
		
		logger.debug("TtxNetService app_packet_name=" + GDispatchApp.APP_PACKAGE_NAME);
		
		mTtxNetBind = new TtxNetBind();
		mTtxNetBind.setNetService(this);
		
		mContext = this.getApplicationContext();
		
		mFeedDog = new TtxFeedDog(this.getApplicationContext(), "ttxnet");
		// Starts the watchdog that onDestroy closes with CloseFeedDog.
		mFeedDog.RunFeedDog();
		
		CameraInterface.m_CamContext = this.getApplicationContext();
		
		// 运行AVEncService
		TtxAVEncService.getInstance().startWork(this);
		logger.debug("TtxNetService onCreate TtxAVEncService.getInstance().startWork");
	
		// 启动网络管理
		TtxNetInterface.getInstance().startWork(mDipatchApp, this, TtxAVEncService.getInstance().getChnCount());
		logger.debug("TtxNetService onCreate TtxNetInterface.getInstance().startWork");
		
		mDipatchApp.setAccount(TtxNetInterface.getInstance().getAccount());
		
		logger.debug("TtxNetService onCreate initWebServer");

		// 注册广播事件
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		logger.debug("TtxNetService onCreate initTts");
		initTts();
		
		// 注册收消息事件
		registerMessageReceiver();
		
		registerConfigReceiverData();
		
		logger.debug("TtxNetService onCreate end 20190702 21:25 gTtxNetService:" + gTtxNetService);
	}

	@Override
	public void onDestroy() {
		// Receivers and the observer are removed first, so later broadcasts no longer reach a
		// service whose database, speech engine and workers are being released.
		super.onDestroy();
		
		logger.debug("TtxNetService onDestroy begin");
		
		unregisterReceiver(mBroadcastReceiver);
		unregisterMessageReceiver();
		logger.debug("TtxNetService onDestroy unregisterReceiver");
		
		unregisterConfigReceiverData();
		logger.debug("TtxNetService onDestroy unregisterConfigReceiverData");
		
		if (mDatabase != null){
			mDatabase.close();
			mDatabase = null;
		}
		
		if(mSpeech != null)
        {
			mSpeech.stop();
			mSpeech.shutdown();
        }
		
		mFeedDog.CloseFeedDog();
		mFeedDog = null;
		
		logger.debug("TtxNetService onDestroy CloseFeedDog");

		// 停止AVEncService
		TtxAVEncService.getInstance().stopWork();
		logger.debug("TtxNetService onDestroy TtxAVEncService stopWork");

		// 停止网络管理
		TtxNetInterface.getInstance().stopWork();
		logger.debug("TtxNetService onDestroy TtxNetWork stopWork");
		
		// The field is copied to a local so it can be cleared before the thread is stopped.
		// setExit comes before interrupt: the interrupt wakes the thread's sleep, and the loop
		// test must already see the exit flag, or it would just sleep again.
		WebServerThread webServerThread = mWebServerThread;
		if (null != webServerThread){
			
			webServerThread.setExit(true);
			
			mWebServerThread = null;
			
			webServerThread.interrupt();
		}
		logger.debug("TtxDogService onDestroy stop deamon thread");
		
		gTtxNetService = null;
		
		logger.debug("TtxNetService onDestroy end");


	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("TtxNetService onStartCommand");
		// START_STICKY makes the system re-create the service after it is killed, so onCreate runs
		// again. The possibly null intent is not used here.
		return START_STICKY;
	}

	/**
	 * Compares the stored "webserver_version" (0 if never saved) with the "version" in the bundled
	 * web.properties (default "1"). For example, stored 0 and asset 3 starts one WebServerThread,
	 * which copies the files and stores 3. Equal versions, or a thread already running, start
	 * nothing.
	 */
	protected void initWebServer(){

		int sdVersion = mPreferences.getInt("webserver_version", 0);

		int resVersion =  AssetsCopyTOSDcardHelper.getPropertiesInt(this.getApplicationContext(), "web/web.properties", "version", "1");
		logger.debug("TtxNetService initWebServer sdVersion:" + sdVersion
				+ "," + "resVersion=" + resVersion);
		
		mResVersion = resVersion;

		if ((sdVersion < resVersion)&&(mWebServerThread == null)) {
			
			mWebServerThread = new WebServerThread();
			mWebServerThread.start();
		}
	}

	/**
	 * Checks for the native library file named by cpuType in the app-private "libs" directory,
	 * which getDir creates if needed.
	 */
	protected boolean checkTtxLibraryExist(){
		
		boolean isExist = false;
		
		ContextWrapper cw = new ContextWrapper(getApplicationContext());  
		File directory = cw.getDir("libs", Context.MODE_PRIVATE);  
		File fso = new File(directory, cpuType);  
 
		if (fso.exists()){
			isExist = true;
		}
		
		return isExist;
	}
	
	/**
	 * Copies the native library from assets to the private "libs" directory when the asset version
	 * is higher than the stored one or the file is missing. The existing file is deleted, the
	 * whole asset is buffered in memory, then written in one go. The new version is stored only
	 * after the write, so a failed copy is retried on the next call. Exceptions are logged and
	 * swallowed, and all three streams are closed in finally, even on the early return.
	 */
	protected void  checkUpdateTtxLibrary(){

		InputStream is = null;

		ByteArrayOutputStream os = null;
		FileOutputStream fos = null;

		try{

			// Example: stored 2, asset 2, file present gives no copy; stored 2, asset 3 copies and
			// stores 3.
			int sdVersion = mPreferences.getInt("ttx_library_version", 0);

			int resVersion =  AssetsCopyTOSDcardHelper.getPropertiesInt(this.getApplicationContext(), "ttxstream/ttxstream.properties", "version", "1");
			logger.debug("TtxNetService initTtxStreamSo sdVersion:" + sdVersion
					+ "," + "resVersion=" + resVersion);
			

			if ((sdVersion < resVersion)||(!checkTtxLibraryExist())){

				AssetManager am = getAssets();
				
			    if (null == am){
			    	logger.debug("TtxNetService checkUpdateTtxLibrary getAssets null");
			 		
			    	return;
			    }
				
				is = am.open("ttxstream/" + cpuType);
				
				if (null != is) {
					
					// 删除已存在so
		            ContextWrapper cw = new ContextWrapper(getApplicationContext());  
		            File directory = cw.getDir("libs", Context.MODE_PRIVATE);  
		            File filedelete = new File(directory, cpuType);  
		            if (filedelete.exists()){
		            	
		            	filedelete.delete();
		            	
						logger.debug("TtxNetService checkUpdateTtxLibrary delete so file");
		            }
		            
		            File file = new File(directory, cpuType);  
		            if (file.exists()){
					
						logger.debug("TtxNetService checkUpdateTtxLibrary so file exist");
		            } 
					
		            fos = new FileOutputStream(file);
		            
		            os = new ByteArrayOutputStream();
		            
		            byte[] buff = new byte[1024*10];
		            int len = -1;
		            while((len = is.read(buff))!=-1){
		            	
		            	os.write(buff, 0, len);
		            }
		            
		            fos.write(os.toByteArray());
		            fos.flush();
		            
					logger.debug("TtxNetService checkUpdateTtxLibrary write file finished");

					// 存储下新的版本信息
					SharedPreferences.Editor editor = mPreferences.edit();//获取编辑器
					editor.putInt("ttx_library_version", resVersion);
					editor.commit();//提交修改
					
				}else{
					logger.debug("TtxNetService checkUpdateTtxLibrary assert open failed");
				}
				
			}

		} catch (Exception e){
			
			logger.debug("Exception   " + e.getMessage());
			
		} finally{
			
			try {
				if (null != os){
					os.close();
				}
				if (null != fos){
					fos.close();
				}
				if (null != is){
					is.close();
				}
				
			} catch (IOException e) {
				
				logger.debug("Exception   " + e.getMessage());
			}
		}
	}

	/**
	 * Chooses the library name from the CPU-type setting (1 means 64-bit, any other value 32-bit).
	 * Only when the app is flagged as a system app does it refresh and then load the file by
	 * absolute path. A load failure is logged so the service carries on without the library.
	 */
	protected void initTtxStreamSo(){

		// 判断CPU位数,arm64_64, 用libttxstream64.so
        if (GDispatchApp.PREFERENCES_DEFAULT_CPU_TYPE == 1){
        	
        	cpuType= "libttxstream64.so";    	
        }
        else{
        	
            cpuType= "libttxstream32.so";    	
        }
        
        logger.debug("TtxNetService initTtxStreamSo cpu: " + GDispatchApp.PREFERENCES_DEFAULT_CPU_TYPE + 
        		"cpuType:" + cpuType);
        
        if (GDispatchApp.PREFERENCES_IS_SYSTEM_APP)
        {
        	// 更新libraryso库
        	checkUpdateTtxLibrary();
           
        	// 加载ttxstream so库
            ContextWrapper cw = new ContextWrapper(getApplicationContext());  
            File directory = cw.getDir("libs", Context.MODE_PRIVATE);

            logger.debug("TtxNetService initTtxStreamSo begin " + directory.getAbsolutePath());
            try{
            	
            	System.load(directory.getAbsolutePath() + "/" + cpuType);
    			
    		}catch(java.lang.UnsatisfiedLinkError e) 
    		{
    			logger.debug("TtxNetService initTtxStreamSo load failed," + e.getMessage());
    		}
            
    		logger.debug("TtxNetService initTtxStreamSo end");
        }
	}

    /**
     * Opens or creates message.db with the tts_log table that doTtsMessage writes to, so it must
     * run before any message is logged. Speech engine setup is asynchronous; the Chinese locale is
     * set only when onInit reports success.
     */
    private void initTts(){

		mDatabase = openOrCreateDatabase("message.db", Context.MODE_PRIVATE, null);
        logger.debug("TtxNetService onCreate initTts@@");

		String sql = "CREATE TABLE IF NOT EXISTS tts_log (id integer primary key autoincrement, content varchar(1000), time varchar(30))";
		mDatabase.execSQL(sql);

        logger.debug("TtxNetService onCreate initTts@@@");

        TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
			
            @Override
            public void onInit(int status) {
                // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
              if (status == TextToSpeech.SUCCESS) {
        		  logger.debug("TtxNetService onCreate initTts@@@@");
                  mSpeech.setLanguage(Locale.CHINA);
                }
              }
            };	

        logger.debug("TtxNetService onCreate initTts@@@@@");
        
        mSpeech = new TextToSpeech(this, onInitListener);
    }
	
 
	/**
	 * Posts the request to mHandler, so DoServerChange runs on the handler's thread whatever
	 * thread calls this.
	 */
	public void sendServerChange() {
		
		Message msg = Message.obtain();
        msg.what = MSG_SERVER_CHANGE;
        
        mHandler.sendMessage(msg);
	}
	
	/**
	 * Wraps text and time in a TtsMessage and queues it for mHandler, which speaks it.
	 */
	public void sendTtsMsg(String content, String time) {

		TtsMessage m=new TtsMessage();
		m.setMessage(content);
		m.setTime(time);
		
		Message msg = new Message();
		msg.what = MSG_SERVER_TTS_MESSAGE;//标志消息的标志
		msg.obj=m;
        mHandler.sendMessage(msg);
	}

	/**
	 * Stamps the message with the current local time as "yyyy-MM-dd HH:mm:ss" (19 characters,
	 * within the varchar(30) column), logs it to tts_log, then queues it for speech.
	 */
	public void doTtsMessage(String strTts){
		
		Calendar calendar=Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datatime=sdf.format(calendar.getTime());
		
		ContentValues values = new ContentValues();
		values.put("content", strTts);
		values.put("time", datatime);
		mDatabase.insert("tts_log", null, values);
		
		sendTtsMsg(strTts, datatime);
	}
	
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the service,
     * which for a Service is the main thread.
     */
    private Handler mHandler = new Handler()
	{

        @Override
        public void handleMessage(Message msg)
        {
			logger.debug("TtxNetService handleMessage what:" + msg.what);
			
			if (msg.what == MSG_SERVER_CHANGE){
				
				TtxNetInterface.getInstance().DoServerChange();
			}
			else if (msg.what == MSG_SERVER_TTS_MESSAGE){
				
				TtsMessage m = (TtsMessage) msg.obj;
				logger.info("TtxNetService handleMessage getMessage = " + m.getMessage());

				// QUEUE_FLUSH drops whatever is being spoken or queued, so the newest message
				// always interrupts older ones.
				mSpeech.speak(m.getMessage(), TextToSpeech.QUEUE_FLUSH, null);  		
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			logger.debug("TtxNetService BroadcastReceiver onReceive action=" + action);
			// Reports true for every connectivity change except the first one seen in this
			// process.
			if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)){
				TtxNetInterface.getInstance().updateNetworkInfo(!isFirstChange);
				logger.debug("TtxNetService BroadcastReceiver isFirstChange:" + isFirstChange);
				isFirstChange = false;

			}
		}
	};

	/**
	 * The null check stops a second registration. The receiver is registered and unregistered on
	 * the application context, because unregistering must use the same context that registered it.
	 */
	private void registerMessageReceiver() {
 
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DOCONFIGREPLY");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DOSNAPSHOTREPLY");
			
			filter.addAction("concox.control.signal.type.wifiap");
			filter.addAction("concox.control.signal.type.wifi");
			filter.addAction("concox.control.signal.type.4G");
			
			filter.addAction("com.discovery.action.CAMERA_MAIN_RESUME");
			filter.addAction("com.discovery.action.CAMERA_MAIN_RELEASE");
			filter.addAction("com.discovery.action.CAMERA_REAR_RELEASE");
			filter.addAction("com.discovery.action.CAMERA_REAR_RESUME");

			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DO_SWITCHGROUP_ACTION");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DO_APPENDTOGROUP_ACTION");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DO_RemoveFromGroup_ACTION");
			filter.addAction("net.renvonia.MESSAGE_RECEIVED_DO_UPDATEGROUPMEMBER_ACTION");
			
			// On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
			// this app. Older versions register without a flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getApplicationContext().registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getApplicationContext().registerReceiver(mMessageReceiver, filter);
			}
		}
		
	}
	
	private void unregisterMessageReceiver() {
		if (mMessageReceiver != null) {
			getApplicationContext().unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
	}	
	
	/**
	 * Static nested class, so it reaches the service only through static fields and
	 * gTtxNetService, and does nothing while the service is not running.
	 */
	public static class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (gTtxNetService == null)
			{
				return;
			}
			
			if("net.renvonia.MESSAGE_RECEIVED_DOSNAPSHOTREPLY".equals(intent.getAction())){
				
				// Stores the snapshot path under "doconfig_path" and flags the channel last set by
				// SetDoSnapChange.
				String doSnapshot = intent.getStringExtra("dosnapshot");

				SharedPreferences.Editor editor = mPreferences.edit();// 获取编辑器
				editor.putString("doconfig_path", doSnapshot);
				editor.commit();

				mDoSnapChange[mChannel] = true;
				
			} else if("net.renvonia.MESSAGE_RECEIVED_DOCONFIGREPLY".equals(intent.getAction())){
				
				// Stores the config text under "doconfig_text" and raises the flag that
				// getDoConfigChange reports.
				String doconfig = intent.getStringExtra("doconfig");

				SharedPreferences.Editor editor = mPreferences.edit();// 获取编辑器
				editor.putString("doconfig_text", doconfig);
				editor.commit();
				
				mDoConfigChange   = true;
				
			} else if ("concox.control.signal.type.wifi".equals(intent.getAction())) {

				mNetworkType = 1;

				SharedPreferences.Editor editor = mPreferences.edit();// 获取编辑器
				editor.putInt("network_type", mNetworkType);
				editor.commit();
				
				// Uses the SSID and password already in preferences. It reconnects only when the
				// device is not on that SSID.
				String ssid = mPreferences.getString("ssid", "");
				String password = mPreferences.getString("wifipwd", "");
				
				WifiHelper wifiHelper = new WifiHelper(context);
				
				// 链接不上wifi了，重新连接上wifi
				if (!wifiHelper.checkWifiConnect(ssid)){
   
					wifiHelper.openWifi();
					
					String oldSsid = wifiHelper.getSSIDReal();
					
					// Tries the type codes in order and stops at the first connectWifi success.
					// With an empty password only one attempt is made: iTypes becomes {1,2,1} and
					// typeCount 1, so just type 1 is tried.
					int iTypes[] = {0x3,0x2,0x1};
					int typeCount = iTypes.length;
					
					// 无密码时只尝试一种类型
					if (password.isEmpty()){
						
						iTypes[0] = 1;
						typeCount = 1;
					}
					 
					for (int i = 0; i < typeCount; i++){
					  
						// The password is masked in the log, and an empty one is shown as empty.
						logger.debug("setWifiParam connectWifi ssid:" + ssid + ",password=" + (password.isEmpty() ? "" : "***") + ",type=" + iTypes[i]);
						
						boolean isSucc = wifiHelper.connectWifi(ssid, password, iTypes[i]);

						if (isSucc){
							
							logger.debug("setWifiParam connectWifi in AP mode oldSsid" + oldSsid + "Ssid()=" + ssid);

							break;
						}
					}
				}
				
				logger.debug("TtxNetService MESSAGE_SIGNAL_TYPEA_WIFI");

			} else if ("concox.control.signal.type.wifiap".equals(intent.getAction())) {

				mNetworkType = 2;

				SharedPreferences.Editor editor = mPreferences.edit();// 获取编辑器
				editor.putInt("network_type", mNetworkType);
				editor.commit();

				logger.debug("TtxNetService MESSAGE_SIGNAL_TYPEA_WIFIAP");
			} else if ("concox.control.signal.type.4G".equals(intent.getAction())) {

				mNetworkType = 3;

				SharedPreferences.Editor editor = mPreferences.edit();// 获取编辑器
				editor.putInt("network_type", mNetworkType);
				editor.commit();

				logger.debug("TtxNetService MESSAGE_SIGNAL_TYPEA_4G");
			} else if ("com.discovery.action.CAMERA_MAIN_RELEASE".equals(intent.getAction())) {
 
				// The camera broadcasts are only logged here; camera permission changes are
				// handled by the Settings observer.
				int camera=intent.getIntExtra("camera_main_release", 0);
				logger.debug("TtxNetService ACTION_CAMERA_MAIN_RELEASE camera" + camera);
 
			} else if ("com.discovery.action.CAMERA_MAIN_RESUME".equals(intent.getAction())) {

				int cameraresum=intent.getIntExtra("camera_main_release", 0);
				logger.debug("TtxNetService ACTION_CAMERA_MAIN_RESUME camera" + cameraresum);

			} else if ("com.discovery.action.CAMERA_REAR_RELEASE".equals(intent.getAction())) {

				logger.debug("TtxNetService ACTION_CAMERA_REAR_RELEASE");
			} else if ("com.discovery.action.CAMERA_REAR_RESUME".equals(intent.getAction())) {

				logger.debug("TtxNetService ACTION_CAMERA_REAR_RESUME");
				
			} else if ("net.renvonia.MESSAGE_RECEIVED_DO_SWITCHGROUP_ACTION".equals(intent.getAction())) {

				// Group broadcasts carry int extras. A missing key reads as 0.
				int iGroupId = intent.getExtras().getInt("groupId");
				int iTerminalId = intent.getExtras().getInt("terminalId");
				int iStart = intent.getExtras().getInt("enter");
 
				gTtxNetService.doSwitchGroup(iGroupId, iTerminalId, iStart);
				
			} else if ("net.renvonia.MESSAGE_RECEIVED_DO_APPENDTOGROUP_ACTION".equals(intent.getAction())) {

				int iGroupId = intent.getExtras().getInt("groupId");
				int iTerminalId = intent.getExtras().getInt("terminalId");
 
				gTtxNetService.doAppendToGroup(iGroupId, iTerminalId);
				
			} else if ("net.renvonia.MESSAGE_RECEIVED_DO_RemoveFromGroup_ACTION".equals(intent.getAction())) {

				int iGroupId = intent.getExtras().getInt("groupId");
				int iTempGroup  = intent.getExtras().getInt("tempgroup");
				int iTerminalId = intent.getExtras().getInt("terminalId");
 
				gTtxNetService.DoRemoveFromGroup(iGroupId, iTempGroup, iTerminalId);
			} else if ("net.renvonia.MESSAGE_RECEIVED_DO_UPDATEGROUPMEMBER_ACTION".equals(intent.getAction())) {

				int iGroupId = intent.getExtras().getInt("groupId");
 
				gTtxNetService.DoUpdateGroupMember(iGroupId);
			}			
		}

	}
	
	/**
	 * Lets the consumer of the config reply reset the flag once it has handled it.
	 */
	public void SetDoConfigChange(boolean bDoConfig){
		
		mDoConfigChange = bDoConfig;
		
		logger.debug("TtxNetService SetDoConfigChange:" + mDoConfigChange);
	}
	
	public Boolean getDoConfigChange(){

		logger.debug("TtxNetService getDoConfigChange:" + mDoConfigChange);
		
		return mDoConfigChange;
	}

	/**
	 * Records the channel as well as the flag, so the next snapshot-reply broadcast marks the same
	 * channel.
	 */
	public void SetDoSnapChange(boolean bDoSnap, int iChannel){
		
		mChannel = iChannel;
		mDoSnapChange[mChannel] = bDoSnap;
		
		logger.debug("TtxNetService SetDoConfigChange:" + mDoConfigChange);
	}
	
	/**
	 * Returns the flag for the given channel, which must be 0 to 15.
	 */
	public Boolean getDoSnapChange(int iChannel){

		return mDoSnapChange[iChannel];
	}
 
	/**
	 * Finds the vehicle by terminal id, the group by id, and the member in that group by vehicle
	 * name. Status becomes 1 when iStart is positive and 0 otherwise. If the member is this
	 * device's account, the current group name (the idle string on leave) and the current member
	 * are updated and a current-status refresh is broadcast. For other members, a status refresh
	 * is broadcast only while the list activity is open.
	 */
	public void doSwitchGroup(int iGroupId, int iTerminalId, int iStart){
		
		// 得到VehicleInfo
		VehicleInfo vehicleInfo  = mDipatchApp.findOrgVehicleWithTerminalId(iTerminalId);
		
		// 得组
		MemberGroup groupob =mDipatchApp.FindGroupListEle(iGroupId);
		
		MemberInfo memberInfo = groupob.findDevice(vehicleInfo.getVehiName());
		
		
		String targetName =vehicleInfo.getVehiName();
		
		boolean isMe  = false;
		
		if (iStart > 0){
			
			memberInfo.setStatus(1);
		}
		else{
			
			memberInfo.setStatus(0);
		}
	
		if (mDipatchApp.getAccount().equalsIgnoreCase(targetName)){
			
			isMe = true;
			
			if (iStart > 0){
				
				if (groupob.getName()!=null){
					
					mDipatchApp.SetCurrentGropuName(groupob.getName());
				}		
				
			}else {
				
				mDipatchApp.SetCurrentGropuName(getString(R.string.idle));
			}
		    
			mDipatchApp.setCurrentMemberInfo(memberInfo);
			
			// 发消息刷新界面, 我自己进入或离开群组
			Intent receiverIntent = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_CURRENT_STATUS_ACTION");
			getApplicationContext().sendBroadcast(receiverIntent);
		}
	     if (mDipatchApp.isEnterListActivity()){
	    	
	   	     if (!isMe){
			     
				     // 发消息刷新界面, 非我自已进入或离开群组
				     Intent receiverIntent = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_STATUS_ACTION");
				     getApplicationContext().sendBroadcast(receiverIntent);
	   	     }
	     }
	}
	
	
	/**
	 * Ignores the group id and refetches the full dispatch list, excluding the company entry.
	 * MemberGroupeResponseListener rebuilds the groups from the reply.
	 */
	public void DoUpdateGroupMember(int iGroupId){
		
	  	  String url = mDipatchApp.getServerAddress()
	              + "StandardCooperateAction_getUserDispatch.action";
		
		url = url +"?excludeCom=1";
		logger.log(Level.INFO, "loadDeviceList "+ url);

		AsyncHttpClient.sendRequest(this, url, null, new MemberGroupeResponseListener());
	}
	
	/**
	 * Only temporary removals (Temp == 1) drop the group from the app's list. If it is the
	 * temporary group this app recorded as created, that flag is cleared first. Either way the
	 * open list activity is told to refresh.
	 */
	public void DoRemoveFromGroup(int iGroupId, int Temp, int iTerminalId){
		
		if (Temp==1){
						    		
			if (mDipatchApp.isCreateTempGroup()&&iGroupId==mDipatchApp.getCreateTempgroup().getId()){
	    						    			
				mDipatchApp.setIsCreateTempGroup(false);
	    			
			}
	    			    			
			mDipatchApp.RemoveGroupListEle(iGroupId);
		}
		    		
		if (mDipatchApp.isEnterListActivity()){
	        
	        Intent receiverIntent = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
	        getApplicationContext().sendBroadcast(receiverIntent);
	  	}
	}
	
	/**
	 * Same refetch as DoUpdateGroupMember; the group and terminal ids are not used.
	 */
	public void  doAppendToGroup(int iGroupId, int iTerminalId){
		
  	  String url = mDipatchApp.getServerAddress()
              + "StandardCooperateAction_getUserDispatch.action";

		url = url +"?excludeCom=1";
		
		logger.log(Level.INFO, "loadDeviceList "+ url);

		AsyncHttpClient.sendRequest(this, url, null, new MemberGroupeResponseListener());
	}
	

	/**
	 * Handles the dispatch-list reply. A "result" of 0 means success. getVehicleGroup rethrows its
	 * own failures as RuntimeException, which the generic catch here takes, so a partly parsed
	 * reply leaves bSucc false and only logs "Failed".
	 */
	final class MemberGroupeResponseListener extends AbstractAsyncResponseListener {

		@Override
		protected void onSuccess(JSONObject jsonObject) {

			if (gTtxNetService == null){
				
				return;
			}
			
			logger.log(Level.INFO, "MemberGroupeResponseListener onSuccess"+ jsonObject.toString());

			Boolean bSucc = false;
			
			try {
				if (jsonObject.getInt("result") == 0) {
					
					getVehicleGroup(jsonObject);

					bSucc = true;
				}
			} catch (JSONException e) {
				
				logger.log(Level.INFO, "MemberGroupeResponseListener onSuccess @@@ JSONException " + e.getMessage());
				
			} catch (Exception e) {
				
				logger.log(Level.INFO, "MemberGroupeResponseListener onSuccess @@@ Exception " + e.getMessage());
			}

			if (bSucc){
				
				// On success, marks the app as logged in and refreshes the list screen if it is
				// open.
				mDipatchApp.setLogout(false);

			
			     if (mDipatchApp.isEnterListActivity()){
			    		        
			        Intent receiverIntent = new Intent("net.renvonia.MESSAGE_RECEIVED_IS_REFRESH_LIST_ACTION");
			        getApplicationContext().sendBroadcast(receiverIntent);
			      }
			} else{
				
				logger.log(Level.INFO, "MemberGroupeResponseListener Failed");
			}			
		}

	    @Override  
	    protected void onFailure(Throwable e)  
	    {  
			logger.log(Level.INFO, "DeviceResponseListener onFailure " + e.toString());
	    }     
	}	
	
	/**
	 * Rebuilds the group list in two passes. First, every lstGroup entry is added after the list
	 * is cleared; a group named "Temporary" is flagged and recorded as the created temporary
	 * group. Then every lstMember entry becomes a MemberInfo whose group is looked up by disId
	 * through FindGroupListEle, so the group pass must come first. Members with a disId above 0
	 * are added to their group and counted. The entry matching the saved account, ignoring case,
	 * becomes the current member, and its group becomes current when its status is 1. Any failure
	 * is rethrown as RuntimeException.
	 */
	protected void getVehicleGroup(JSONObject jsonObject)
	{
		String account = mPreferences.getString("account", GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT);
		int vehiCount = 0;
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray("lstGroup");

			List<MemberGroup> listGroup = mDipatchApp.getGroupList();
			if(null == listGroup)
			{
				listGroup = new ArrayList<MemberGroup>();
			}
			
			listGroup.clear();
			// 获取组名称
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject oj = jsonArray.getJSONObject(i);
				 
				MemberGroup memberGroup =(MemberGroup) JsonUtil.fromJsonToJava(gTtxNetService, oj, MemberGroup.class);

				// Temporary groups are recognised only by this exact name.
				if (memberGroup.getName().equals("Temporary")){
					
					memberGroup.setTempGroup(true);
					
					mDipatchApp.setIsCreateTempGroup(true);
					mDipatchApp.setCreateTempgroup(memberGroup);
				}
				
				listGroup.add(memberGroup);

			}
 
			JSONArray jsonArrayvehi = jsonObject.getJSONArray("lstMember");
			for (int i = 0; i < jsonArrayvehi.length(); i++)
			{

				JSONObject oj = jsonArrayvehi.getJSONObject(i);
				MemberLiteEx mMemberLiteEx = (MemberLiteEx) JsonUtil.fromJsonToJava(mContext, oj, MemberLiteEx.class);
				
				
				MemberInfo vInfo  = new  MemberInfo();
				vInfo.setId(mMemberLiteEx.getId());
				vInfo.setStatus(mMemberLiteEx.getStatus());
				vInfo.setDisId(mMemberLiteEx.getDisId());
				vInfo.setName(mMemberLiteEx.getName());
				vInfo.setParentId(mMemberLiteEx.getParentId());
				vInfo.setUserId(mMemberLiteEx.getUserId());
				vInfo.setvId(mMemberLiteEx.getvId());
				vInfo.setPoliceName(mMemberLiteEx.getAbbr());
				vInfo.setMemType(mMemberLiteEx.getType()); 

    			MemberGroup tmp =  mDipatchApp.FindGroupListEle(vInfo.getDisId());
				
    			if (tmp.getName().equals("Temporary")){
    				
    				vInfo.setTempGroup(1);
    			}
    			else{
    				vInfo.setTempGroup(0);
    			}
    			
				if  (vInfo.getDisId() >0){
									
				   tmp.addVehiCount();
				   tmp.addMemberInfo( vInfo);
				}
				
				
				if (vInfo.getName().equalsIgnoreCase(account)){
					
					
					if (vInfo.getStatus() == 1) {
						
						mDipatchApp.SetCurrentGropuName(tmp.getName());
					}
					
					mDipatchApp.setCurrentMemberInfo(vInfo);
				}
			}

			vehiCount = listGroup.size();
			
			
			
		} catch (JSONException e)
		{
			logger.log(Level.INFO, "DeviceGroupResponseListener onSuccess getVehicleGroup JSONException " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e)
		{
			logger.log(Level.INFO, "DeviceGroupResponseListener onSuccess getVehicleGroup Exception " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
    
    /**
     * Watches the two camera keys in system settings. The null check keeps the observer from being
     * registered twice. The observer's Handler is created during onCreate, so callbacks arrive on
     * that thread.
     */
    private void registerConfigReceiverData()
    {
    	if (mObserver==null)
    	{
    		mObserver = new ConfigChangedContentObserver();

    	    Uri mainConfigUri = Settings.System.getUriFor("camera_main_release");
    	    Uri rearConfigUri = Settings.System.getUriFor("camera_rear_release");
    	    
    	    mContext.getContentResolver().registerContentObserver(mainConfigUri, true, mObserver);
    	    mContext.getContentResolver().registerContentObserver(rearConfigUri, true, mObserver);
    	}
    }
     
    private void unregisterConfigReceiverData()
    {
       if (mObserver!=null)
       {
    	   mContext.getContentResolver().unregisterContentObserver(mObserver);

    	   mObserver = null;
       }
    }
    
    private class ConfigChangedContentObserver extends ContentObserver
    {
        public ConfigChangedContentObserver()
        {
            super(new Handler());
        }
 

        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

  
        @Override
        public void onChange(boolean selfChange)
        {
            logger.debug("TtxNetService DataReceiver @@@onChange");

            super.onChange(selfChange);
        }


        /**
         * The default two-argument onChange calls the one-argument one, so both log lines appear
         * for each change. Both values default to 0 when the key is unset and are only logged. The
         * camera-permission flag is set true whatever the values are.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange, uri);

            int cameraChange = 0;
            int cameraRearChange = 0;

            logger.debug("TtxNetService DataReceiver onChange uri=" + uri);

            cameraChange = Settings.System.getInt(mContext.getContentResolver(),
            		"camera_main_release", cameraChange);
            cameraRearChange = Settings.System.getInt(mContext.getContentResolver(),
            		"camera_rear_release", cameraRearChange);

            GDispatchApp.PREFERENCES_DEFAULT_CAMERA_PERMISSIONS = true;
            
            logger.debug("TtxNetService DataReceiver onChange cameraChange=" + cameraChange + "cameraRearChange=" + cameraRearChange);
        }
    }

	/**
	 * Refreshes the web files on external storage once: it deletes gdispatch/web, copies the "web"
	 * assets under "gdispatch" and stores mResVersion. It then idles until onDestroy sets the exit
	 * flag. While it is alive mWebServerThread stays non-null, so initWebServer starts no second
	 * copy.
	 */
	private class WebServerThread extends Thread {
		
		private boolean isExit = false;
		
		public WebServerThread(){
			
		}

		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}

		@Override
		public void run() {

			logger.debug("TtxNetService WebServerThread begin");
			mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9",
					MODE_PRIVATE);
 
			// 更新指定Web目录
			String webServerDir =Environment.getExternalStorageDirectory().toString() +  "/gdispatch/web";

			FileUtil.deleteDirectory(webServerDir);
			AssetsCopyTOSDcardHelper.AssetToSD(getApplicationContext(), "web", "gdispatch");

			logger.debug("TtxNetService WebServerThread initWebServer update web mResVersion" + mResVersion);

			// 存储下新的版本信息
			SharedPreferences.Editor editor = mPreferences.edit();//获取编辑器
			editor.putInt("webserver_version", mResVersion);
			editor.commit();//提交修改
			
			while (!isExit) {
				try {
					// Sleeps 8 seconds per loop. The interrupt from onDestroy ends the sleep
					// early, and the exception is printed before the loop test sees the exit flag.
					Thread.sleep(1000 * 8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
 
         
			logger.debug("TtxNetService WebServerThread end");
		}
	}
}
