/*
 * Receives JPush callbacks and turns alarm notifications into in-app broadcasts. When a
 * notification arrives, its extras string is broadcast under ACTION_MESSAGE_ALARM_RECEIVED_JIGUANG
 * if GDispatchApp.alarmPushEnabled is set, the title equals "CMSV9" and MainActivity is in the
 * foreground. When a notification is opened while MainActivity is in the foreground, the extras go
 * out under ACTION_MESSAGE_ALARM_SHOW_RECEIVED_JIGUANG. Both broadcasts carry the text under
 * PUSH_ALARM_KEY_JIGUANG, so receivers read that key. The other callbacks only log or defer to the
 * base class.
 */
package net.renvonia.gdispatch.cmsv6.push.jiguang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.view.MainActivity;

public class PushMessageService extends JPushMessageService {

	// 发送报警信息广播
	public final static String ACTION_MESSAGE_ALARM_RECEIVED_JIGUANG = "net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_CMSV9";// 收到极光报警信息
	/**
	 * Sent when the user opens an alarm notification, unlike the arrival action above.
	 */
	public final static String ACTION_MESSAGE_ALARM_SHOW_RECEIVED_JIGUANG = "net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_SHOW_CMSV9";
	public final static String PUSH_ALARM_KEY_JIGUANG = "push_alarm_key_message_cmsv9";

	static {
		// Runs once when the class loads, before any callback; the returned logger is not kept.
		LoggerFactory.getLogger();
	}

	/**
	 * @Description onAliasOperatorResult
     */
	@Override
	public final void onAliasOperatorResult(Context context, JPushMessage message) {
		super.onAliasOperatorResult(context, message);
	}

	/**
	 * @Description onCheckTagOperatorResult
     */
	@Override
	public final void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	/**
	 * @Description onCommandResult
	 */
	@Override
	public final void onCommandResult(Context context, final CmdMessage cmdMessage) {
		Log.e("PushMessageService", "[onCommandResult] " + cmdMessage);
	}

	/**
	 * @Description onConnected
     */
	@Override
	public final void onConnected(Context context, boolean b) {
		Log.e("PushMessageService", "[onConnected] " + b);
	}

	/**
	 * @Description 自定义消息
     */
	@Override
	public final void onMessage(Context context, CustomMessage customMessage) {
		Log.e("PushMessageService", "[onMessage] " + customMessage);
	}

	/**
	 * @Description onMobileNumberOperatorResult
     */
	@Override
	public final void onMobileNumberOperatorResult(Context context, JPushMessage message) {
		super.onMobileNumberOperatorResult(context, message);
	}
	
	/**
	 * @Description 用户点通知栏按钮回调onMultiActionClicked。
     */
	@Override
	public final void onMultiActionClicked(Context context, final Intent intent) {
		Log.e("PushMessageService", "[onMultiActionClicked] 用户点击了通知栏按钮");

		Bundle bundle = intent.getExtras();
		// Reads the extra JPush attaches to the tapped button; when it is absent the method logs
		// and returns early.
		String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
		if (nActionExtra == null) {
			Log.d("PushMessageService", "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
			return;
		}

		// 开发者根据不同Action携带的extra字段来分配不同的动作。
		if (nActionExtra.equals("my_extra1")) {
			// Each recognised value only logs here; no further action is dispatched for any
			// button.
			Log.e("PushMessageService", "[onMultiActionClicked] 用户点击通知栏按钮一");
		} else if (nActionExtra.equals("my_extra2")) {
			Log.e("PushMessageService", "[onMultiActionClicked] 用户点击通知栏按钮二");
		} else if (nActionExtra.equals("my_extra3")) {
			Log.e("PushMessageService", "[onMultiActionClicked] 用户点击通知栏按钮三");
		} else {
			Log.e("PushMessageService", "[onMultiActionClicked] 用户点击通知栏按钮未定义");
		}
	}

	/**
	 * @Description onNotificationSettingsCheck
     */
	@Override
	public final void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
		// Lets the base class handle the check first, then logs the switch state and source.
		super.onNotificationSettingsCheck(context, isOn, source);
		Log.e("PushMessageService", "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
	}

	/**
	 * @Description 通知到达
     */
	@Override
	public final void onNotifyMessageArrived(Context context, final NotificationMessage msg) {
		
		// 报警信息发送广播
		String alarmMsg = msg.notificationExtras;
		String title = msg.notificationTitle;
		
		
		// A broadcast is considered only when ExampleUtil.isEmpty rejects the extras; the log at
		// the end runs in every case.
		if(!ExampleUtil.isEmpty(alarmMsg)){
			if(GDispatchApp.alarmPushEnabled && title.equals("CMSV9") && MainActivity.isForeground){
				if(GDispatchApp.alarmPushEnabled && title.equals("CMSV9") && MainActivity.isForeground){
					// Receivers get the raw extras string; no parsing happens in this service.
					Intent intent = new Intent(ACTION_MESSAGE_ALARM_RECEIVED_JIGUANG);
					intent.putExtra(PUSH_ALARM_KEY_JIGUANG, alarmMsg);
					context.sendBroadcast(intent);
				}
			}
			
		}
		
		
		
		Log.e("PushMessageService", "[onNotifyMessageArrived] " + msg);
  }

	/**
	 * @Description 通知取消回调
     */
	@Override
	public final void onNotifyMessageDismiss(Context context, NotificationMessage message) {
		Log.e("PushMessageService", "[onNotifyMessageDismiss] " + message);
	}

	/**
	 * @Description 通知被打开回调
     */
    @Override
    public final void onNotifyMessageOpened(Context context, NotificationMessage message) {
    	Log.e("PushMessageService", "[onNotifyMessageOpened] " + message);
    	// 极光 提取报警信息
        try {
			// Unlike arrival, opening checks only the foreground flag, not alarmPushEnabled or the
			// title.
			if (MainActivity.isForeground) {
				String alarmMsg = message.notificationExtras;
				Intent intent = new Intent(ACTION_MESSAGE_ALARM_SHOW_RECEIVED_JIGUANG);
				intent.putExtra(PUSH_ALARM_KEY_JIGUANG, alarmMsg);
				context.sendBroadcast(intent);
			}
		}catch (Throwable  e1){
		}
    }

	/**
	 * @Description RegistrationId刷新监听
     */
	@Override
	public final void onRegister(Context context, String registerId) {
		// The registration id is only logged, not stored.
		Log.e("PushMessageService", "[onRegister] " + registerId);
	}

	/**
	 * @Description onTagOperatorResult
     */
	@Override
	public final void onTagOperatorResult(Context context, JPushMessage message) {
		super.onTagOperatorResult(context, message);
	}
}
