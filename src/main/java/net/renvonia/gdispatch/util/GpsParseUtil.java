/*
 * Buffers parsed GPS position and address pairs in a list shared with the application object, and
 * writes them to the vehi_gps_log table from a background thread. startDown creates the thread
 * once. stopDown sets the exit flag, drops the reference and interrupts the sleep. Each pass
 * sleeps two seconds and then writes the whole list in one transaction and clears it. It writes at
 * once when the list holds more than 100 entries; when the list is smaller but not empty, it
 * writes once 30 seconds have passed since the last timed write.
 */
package net.renvonia.gdispatch.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.DevGpsParseInfoBean;

public class GpsParseUtil {

	/*依赖对象集合*/
	private GDispatchApp mGViewerApp;	
	private Context mContext;

	private List<DevGpsParseInfoBean> mGpsParsePosAddBean;

	/**
	 * Volatile because stopDown sets it on the caller's thread while the parse thread's loop reads
	 * it.
	 */
	private volatile boolean mIsThreadExit;/*线程退出标志*/
	private Object lockHandle = new Object();
	/*解析线程*/
	private volatile ParseThread mGpsParseThread;
	private SQLiteDatabase mDatabaseGpsParse = null;
	
	private long mParseTime;//时间

	public GpsParseUtil(GDispatchApp gViewerApp, Context context) {
		super();
		this.mGViewerApp = gViewerApp;
		this.mContext = context;
		// Starting the timer here means the first small batch is written no sooner than 30 seconds
		// after construction.
		mParseTime = System.currentTimeMillis();
		mDatabaseGpsParse = gViewerApp.getDataBaseGpsParse();
		mGpsParsePosAddBean=gViewerApp.getDevGpsParseInfoInfoList();
	}

	/**
	 * 启动线程
	 */
	public void startDown() {
		if (mGpsParseThread == null) {
			mIsThreadExit = false;
			mGpsParseThread = new ParseThread();
			mGpsParseThread.start();
		}
	}

	/**
	 * 结束线程
	 */
	public void stopDown() {
		Thread parseThread = mGpsParseThread;
		if (parseThread != null) {
			mIsThreadExit = true;
			mGpsParseThread = null;
			parseThread.interrupt();
		}
	}

	final class ParseThread extends Thread {
		/**
		 * 每2秒检查一次，批量写入解析结果
		 */
		@Override
		public void run() {
			// Comparing with this ends a thread that stopDown cleared even if a quick startDown
			// has already reset the flag to false for a new thread.
			while (!mIsThreadExit && mGpsParseThread == this){
				try {
					Thread.sleep(2000);

					// The address thread adds entries meanwhile; the list is locked while a batch
					// is written and cleared, so none is cleared unsaved.
					synchronized (mGpsParsePosAddBean) {
						if(mGpsParsePosAddBean.size()>100){
							if(mDatabaseGpsParse!=null){
								mDatabaseGpsParse.beginTransaction();
								for(int i=0;i<mGpsParsePosAddBean.size();i++){
									DevGpsParseInfoBean parse=mGpsParsePosAddBean.get(i);
									ContentValues gpsParseContentValues = new ContentValues();
									gpsParseContentValues.put("VehiGpsPos",parse.getPosition() );
									gpsParseContentValues.put("VehiGpsPosInfo",parse.getAddress());
									mDatabaseGpsParse.insert("vehi_gps_log", null, gpsParseContentValues);
								}
								mDatabaseGpsParse.setTransactionSuccessful();
								mDatabaseGpsParse.endTransaction();
								mGpsParsePosAddBean.clear();
							}
						}else{
							// Only this timed branch resets mParseTime. For example, 40 entries 31
							// seconds after the last timed write are written now, while 40 entries
							// after 20 seconds wait for a later pass.
							if(((System.currentTimeMillis()-mParseTime)/1000)>=30){
								//当车辆100以下时  30秒插入一次
								if(mGpsParsePosAddBean.size()>0){
									if(mDatabaseGpsParse!=null) {
										mParseTime=System.currentTimeMillis();
										mDatabaseGpsParse.beginTransaction();
										for (int i = 0; i < mGpsParsePosAddBean.size(); i++) {
											DevGpsParseInfoBean parse = mGpsParsePosAddBean.get(i);
											ContentValues gpsParseContentValues = new ContentValues();
											gpsParseContentValues.put("VehiGpsPos", parse.getPosition());
											gpsParseContentValues.put("VehiGpsPosInfo", parse.getAddress());
											mDatabaseGpsParse.insert("vehi_gps_log", null, gpsParseContentValues);
										}
										mDatabaseGpsParse.setTransactionSuccessful();
										mDatabaseGpsParse.endTransaction();
										mGpsParsePosAddBean.clear();
									}
								}
							}
						}
					}

				} catch (InterruptedException e) {
					// The interrupt from stopDown lands here, and the loop condition then sees the
					// flag and exits.
					e.printStackTrace();
				}
			}
		}
	}
}
