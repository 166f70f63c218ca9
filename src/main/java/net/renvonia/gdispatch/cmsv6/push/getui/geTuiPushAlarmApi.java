/*
 * Wraps the PushManager SDK in static calls that start, stop and query push delivery and read the
 * client id. turnOffPush acts only after initPushAlarm has run, while turnOnPush makes no such
 * check; both keep GDispatchApp.mIsStopPushAlarm in step with the state they request.
 */
package net.renvonia.gdispatch.cmsv6.push.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;

import net.renvonia.gdispatch.app.GDispatchApp;

public class geTuiPushAlarmApi {
	
	private static boolean isInitPushAlarm = false;

	/**
	 * 初始化推送SDK
	 * 
	 * @param context
	 */
	public static void initPushAlarm(Context context) {

		// 第二个参数是 个人推送服务类
		PushManager.getInstance().initialize(context, null);

		isInitPushAlarm = true;

	}

	public static void turnOffPush(Context context) {
		// Before initPushAlarm this does nothing, so the shared stop flag stays as it was.
		if(isInitPushAlarm){
			PushManager.getInstance().turnOffPush(context.getApplicationContext());

			GDispatchApp.mIsStopPushAlarm = true;
		}
	}

	public static void turnOnPush(Context context) {
		
		boolean bIsTurnOnPush = PushManager.getInstance().isPushTurnedOn(context.getApplicationContext());
		
		// The SDK is asked to turn on only when it reports push off, but the shared flag is
		// cleared either way.
		if (!bIsTurnOnPush) {
			PushManager.getInstance().turnOnPush(context.getApplicationContext());
		}
		
		GDispatchApp.mIsStopPushAlarm = false;
	}

	public static boolean isPushTurnedOn(Context context) {
		return PushManager.getInstance().isPushTurnedOn(context.getApplicationContext());
	}

	public static String getRegistrationID(Context context) {
		String clientId = PushManager.getInstance().getClientid(context.getApplicationContext());
		
		// A null client id becomes an empty string, so callers never get null.
		if( clientId == null) {
			clientId = "";
		}
		
		return clientId;
	}

	/**
	 * 设置静默时间，该时间段内，设备不会通知消息
	 */
	public static void setSilentTime(Context context, int silentTimeSeconds, int silentTimeLength) {
		PushManager.getInstance().setSilentTime(context, silentTimeSeconds, silentTimeLength);
	}

	public static void debugModePushAlarm(boolean isEnable, Context context) {
	}

}
