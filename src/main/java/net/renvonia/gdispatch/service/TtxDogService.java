/*
 * Keeps TtxNetService running by acting as a watchdog. In onCreate, when the preference flag is
 * set, it registers one watched entry under a lock, registers a receiver for the feed broadcast,
 * starts TtxNetService and starts a background thread. Each feed broadcast carries a name, and the
 * receiver uses the static instance reference to stamp that entry's feed time. Every five seconds
 * the thread restarts any entry whose last stamp is 30 or more seconds old. onDestroy undoes this
 * in reverse and clears the static reference, so feeds that arrive afterwards are dropped.
 */
package net.renvonia.gdispatch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.renvonia.gdispatch.app.GDispatchApp;

/**
* <dd>app自检服务,用于app保活</dd>
* 
*/

public class TtxDogService extends Service {
	/** 日志类 */
	private final static Logger logger = LoggerFactory.getLogger();
	
	/** 监控到的应用列表 */
	private HashMap<String, AppInfo> mMapFeedDog;
	
	/** 广播接收器 */
    private MessageReceiver mMessageReceiver;
	
	/** 当前服务 */
	private static TtxDogService gDogService = null;
	
	/** 保护喂狗的容器列表锁 */
	private Object mLockFeedDog;
	
	/** 守护线程 */
	private DeamonThread mDeamonThread = null;
	
	/** 构造方法,创建App信息列表，锁 */
	public TtxDogService() {
		mLockFeedDog = new Object();
		mMapFeedDog = new HashMap<String, AppInfo>();
	}
	
	/** service创建时触发,初始化检测列表,注册广播,启动网络服务TtxNetService,创建线程监控 */
	@Override
	public void onCreate(){
		super.onCreate();
		
		// The static MessageReceiver has no other way to reach this instance, so it looks the
		// service up here. The reference is set before the receiver is registered so that the
		// first feed already finds it.
		gDogService = this;
		
		// When the flag is off, no receiver and no thread are created. onDestroy still runs
		// cleanly because both of its cleanup steps check for null first.
		if(GDispatchApp.PREFERENCES_RUN_DEAMON_SERVICE){
			// 初始化检测App列表
			initDeamonList();
			
			// 注册广播
			registerMessageReceiver();
			logger.debug("TtxDogService registerMessageReceiver");
			
			// 启动网络服务
	    	startService(new Intent(this,TtxNetService.class));
	    	logger.debug("TtxDogService start TtxNetService");
	    	
	    	// 启动线程监控
	    	if(mDeamonThread == null){
	    		mDeamonThread = new DeamonThread();
	    		mDeamonThread.start();
	    	}
	    	logger.debug("TtxDogService start DeamonThread");
		}else{
			logger.debug("TtxDogService not run deamon service");
		}
	}
	
	/** service启动后触发 */
    @Override
	public int onStartCommand(Intent intent,int flags , int startId){
    	logger.debug("TtxDogService onStartCommand");
    	// START_STICKY asks the system to recreate the service after its process is killed, which
    	// is what keeps the watchdog itself alive.
    	return Service.START_STICKY;
    }
	
    /** service销毁前触发 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		logger.debug("TtxDogService onDestroy");
		
		// 注销广播
		unregisterMessageReceiver();
		logger.debug("TtxDogService onDestroy unregisterMessageReceiver");
		
		// 停止线程监控
		DeamonThread deamonThread = mDeamonThread;
		if(deamonThread != null){
    		deamonThread.setExit(true);
    		mDeamonThread = null;
    		deamonThread.interrupt();
    	}
		logger.debug("TtxDogService onDestroy stop deamon thread");
		
		gDogService = null;
	}
	
    /** 创建广播(增加优先级) */
	private void registerMessageReceiver(){
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            // The action is the constant that TtxFeedDog broadcasts, so every running TtxFeedDog
            // feeds this receiver.
            filter.setPriority(1000);
            filter.addAction(TtxFeedDog.MESSAGE_RECEIVED_DOG_ACTION);
            registerReceiver(mMessageReceiver, filter);
        }
    }

    /** 注销广播 */
	private void unregisterMessageReceiver(){
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
    }
	
	/** 添加所有要守护的app */
	private void initDeamonList(){
		synchronized(mLockFeedDog){
			// The key must equal the name that the feeder puts in DOG_APP_NAME, because
			// updateFeedTime looks entries up by it. mFeedTime starts at zero, so until the first
			// feed arrives every check sees an age far above 30 seconds and starts the service
			// again.
			mMapFeedDog.put("ttxnet", new AppInfo("ttxnet",TtxNetService.class,true));
		}
	}
	
	/** 更新App监控时间 */
	private void updateFeedTime(String name){
		synchronized(mLockFeedDog){
			// Names that are not in the map, including a missing extra, find no entry and are
			// ignored.
			AppInfo app = mMapFeedDog.get(name);
			if(app != null){
				app.mFeedTime = System.currentTimeMillis();
			}
		}
	}
	
	/** 守护的APP对象 */
	private final class AppInfo{
		private String mName;
		private String mPacketName;
		private String mActivityName;
		private long mFeedTime;
		private Class<TtxNetService> mClass;
		private boolean mIsService;
		
		public AppInfo(String name,Class<TtxNetService> classApp,boolean isService){
			this.mName = name;
			this.mClass = classApp;
			this.mIsService = isService;
		}
	}
	
	/** 检测当前已过时，重启App */
    protected void checkApplication() {
    	// The whole sweep holds the same lock as updateFeedTime, so a feed that arrives mid-sweep
    	// waits until the restarts have been issued.
    	synchronized(mLockFeedDog){
	    	Iterator iter = mMapFeedDog.entrySet().iterator();
	    	while(iter.hasNext()){
	    		Map.Entry entry = (Map.Entry) iter.next();
	    		
	    		AppInfo app = (AppInfo)entry.getValue();
	    		
	    		// Integer division truncates the age to whole seconds. For example, 29,999 ms
	    		// gives 29 and the entry is left alone, while 31,500 ms gives 31 and the entry is
	    		// restarted.
	    		long fTime = (System.currentTimeMillis()-app.mFeedTime)/1000;
	    		
	    		// 停止超过30秒未监控,重新启动
	    		if(fTime >= 30){
	    			if(app.mIsService){
	    				startService(new Intent(this.getApplicationContext(), app.mClass));
	    				logger.debug("TtxDogService checkApplication start service name="+(String)entry.getKey());
	    			}else{
	    				Intent intent = new Intent(Intent.ACTION_MAIN);
	    				intent.setComponent(new ComponentName(app.mPacketName,app.mActivityName));
			    		startActivity(intent);
			    		logger.debug("TtxDogService checkApplication start application name="+(String)entry.getKey());
	    			}
	    		}
	    	}
    	}
    }
	
    /** 检测App进程守护线程 ,5秒钟检测一次*/
    private class DeamonThread extends Thread{
    	
    	private boolean isExit = false;
    	
    	public void setExit(boolean isExit){
    		this.isExit = isExit;
    	}
    	
    	@Override
    	public void run(){
    		
    		logger.debug("TtxDogService DeamonThread begin");
    		
    		// Each pass sleeps before it checks, so the first check comes about five seconds after
    		// the thread starts.
    		while(!isExit){
    			try { 
    				Thread.sleep(5000); 
    			} catch (InterruptedException e) { 
    				e.printStackTrace();
    			}
    			checkApplication();
    		}
    		
    		logger.debug("TtxDogService DeamonThread end");
    	}
    }
    
    /** 广播消息接收 */
    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null gDogService means the service has not been created yet or has already been
            // destroyed, and in that case the feed is discarded.
            if (TtxFeedDog.MESSAGE_RECEIVED_DOG_ACTION.equals(intent.getAction())) {
            	// 得到服务
            	if(gDogService != null){
            		String name = intent.getStringExtra(TtxFeedDog.DOG_APP_NAME);
                	gDogService.updateFeedTime(name);
            	}
            }
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service; it can only be started.
		return null;
	}
}
