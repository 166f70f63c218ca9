/*
 * Static wrappers that forward to JPushInterface, passing the application context whenever a
 * context is needed, to start the service, toggle debug logging, stop and resume delivery, clear
 * notifications, read the registration id and set delivery hours. Stop and resume also write
 * GDispatchApp.mIsStopPushAlarm, the same flag the other push wrapper sets, so both wrappers share
 * one stop state.
 */
package net.renvonia.gdispatch.cmsv6.push.jiguang;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

import net.renvonia.gdispatch.app.GDispatchApp;

public class JiGuangPushAlarmApi {
	
	public static void initPushAlarm(Context context)
	{
		// 初始化极光推送
		JPushInterface.init(context.getApplicationContext());
	}
	
	public static void debugModePushAlarm(boolean bEnabled)
	{
		// 设置开启日志,发布时请关闭日志
		JPushInterface.setDebugMode(bEnabled);
	}
	
	//停止极光推送服务
	public static void stopPushAlarm(Context context)
	{
		JPushInterface.stopPush(context.getApplicationContext());
		
		// The flag is written after the SDK call returns, so if stopPush throws it keeps its old
		// value.
		GDispatchApp.mIsStopPushAlarm = true;
	}
	
	/**
	 * 恢复极光推送服务
	 * @param context
	 */
	public static void resumePushAlarm(Context context)
	{
		JPushInterface.resumePush(context.getApplicationContext());
		
		GDispatchApp.mIsStopPushAlarm = false;
	}
	
	/**
	 * 清理所有通知
	 * @param context
	 */
	public static void clearAllNotifications(Context context)
	{
		JPushInterface.clearAllNotifications(context.getApplicationContext());
	}
	
	public static void clearNotificationById(Context context, int notificationId)
	{
		JPushInterface.clearNotificationById(context.getApplicationContext(),  notificationId);
	}
	
	/**
	 * 获取注册ID
	 * @param context
	 */
	public static String getRegistrationID(Context context)
	{
		// Returned as the SDK gives it, with no empty-string substitution.
		String strRegistrationID = JPushInterface.getRegistrationID(context.getApplicationContext());
		return strRegistrationID;
	}
	
	public static void setPushTime(Context context, Set<Integer> days,
			int startHour, int endHour)
	{
		JPushInterface.setPushTime(context.getApplicationContext(),  days, startHour, endHour);
	}
	
	public static void onResumeActivity(Context context)
	{
		JPushInterface.onResume(context.getApplicationContext());
	}
	
	public static void onPauseActivity(Context context)
	{
		JPushInterface.onPause(context.getApplicationContext());
	}
}
