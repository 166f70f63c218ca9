/*
 * Sends the heartbeat that TtxDogService watches for. Once RunFeedDog is called, a Timer thread
 * broadcasts this dog's name and the current time every five seconds on the action that the dog
 * service listens for. CloseFeedDog stops the broadcasts. RunFeedDog overwrites both fields, so
 * CloseFeedDog must be called before the dog is run again.
 */
package net.renvonia.gdispatch.service;

import android.content.Context;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.common.util.DateUtil;

/**
* <dd> app喂狗类 </dd>
* 
*/

public class TtxFeedDog {
	
	/** logger */
	private final static Logger logger = LoggerFactory.getLogger();
	
	/** app中下发的广播action */
	public static final String MESSAGE_RECEIVED_DOG_ACTION = "net.renvonia.MESSAGE_RECEIVED_DOG";
	/** 广播中狗名 */
	public static final String DOG_APP_NAME  = "Name";
	/** 广播中下发时间 */
	public static final String DOG_APP_TIME  = "Time";
	
	/** 喂狗间隔（单位：毫秒）*/
	private int FEED_TIMER = 5*1000;
	
	/** 喂狗任务 */
	private FeedTask mFeedTask;
	
	/** 定时器 */
	private Timer mFeedTimer;
	
	/** 所属的Context, 广播发送需要 */
	private Context mContext;
	
	/** 所属狗的名字 */
	private String mAppName;
		
	/** 构造方法,注册Context,应用名 */
	public TtxFeedDog(Context context,String name){
		this.mContext = context;
		this.mAppName = name;
	}
	
	/** 运行一个定时器(每5000毫秒执行一次) */
	public void RunFeedDog(){
		mFeedTimer = new Timer();
		mFeedTask = new FeedTask();
		// A delay of 0 sends the first feed at once, and the 5,000 ms period then sends at 5 s, 10
		// s and so on. Each interval stays well inside the 30-second threshold that TtxDogService
		// applies.
		mFeedTimer.schedule(mFeedTask, 0,FEED_TIMER);
	}
	
	/** 定时器关闭 */
	public void CloseFeedDog(){
		if(mFeedTimer != null){
			// Cancelling the Timer ends its thread and discards any scheduled runs. Cancelling the
			// task as well leaves it unable to run even if it were scheduled again.
			mFeedTimer.cancel();
			mFeedTimer = null;
		}
		if(mFeedTask != null){
			mFeedTask.cancel();
			mFeedTask = null;
		}
	}
	
	/** 喂狗任务(发送广播) */
	final class FeedTask extends TimerTask{
		@Override
		public void run(){
			// 发送广播
			Intent intent = new Intent(MESSAGE_RECEIVED_DOG_ACTION);
			// Only DOG_APP_NAME is read by TtxDogService. The time extra is carried for other
			// receivers of this broadcast.
			intent.putExtra(DOG_APP_TIME, DateUtil.dateSwitchString(new Date()));
			intent.putExtra(DOG_APP_NAME, mAppName);
			mContext.sendBroadcast(intent);
		}
	}
}
