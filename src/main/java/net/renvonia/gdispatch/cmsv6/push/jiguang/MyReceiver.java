/*
 * Receives JPush broadcasts plus boot and connectivity broadcasts and branches on the intent
 * action. A received notification is forwarded as an app broadcast only when MainActivity is in
 * the foreground, alarm push is enabled and the title matches. An opened notification is
 * rebroadcast for display when MainActivity is in the foreground and otherwise opens LoginActivity
 * in a new task. The remaining actions are only logged, and the branches share no state beyond the
 * static flags they read.
 */
package net.renvonia.gdispatch.cmsv6.push.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.Iterator;

import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.view.LoginActivity;
import net.renvonia.gdispatch.view.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private final static Logger logger = LoggerFactory.getLogger();
    
    static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    static final String CONNECT_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Any exception in any branch is caught and logged below, so the
    	// broadcast is simply lost.
    	try
    	{
	        // A null bundle makes any branch that reads it throw into the catch below; the
	        // NOTIFICATION_RECEIVED path reads it only when MainActivity is in the foreground.
	        Bundle bundle = intent.getExtras();
	        // The JPush branches compare against the constant first, so a null action passes them.
	        // The last two branches call action.equals, so a null action throws there and is
	        // caught and logged.
	        String action = intent.getAction();
	       
	        // Registration needs no work here, and this branch keeps the action from reaching the
	        // later checks.
	        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
	            // 注册ID不在此处处理
	        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
	             logger.log(Level.INFO, "MyReceiver ACTION_MESSAGE_RECEIVED ");
	             
	        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
	            PushAlarmNoticeMessage(context, bundle);
	            
	        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
	        	
	        	// The static MainActivity.isForeground flag chooses between rebroadcasting inside
	        	// the running app and opening the login screen.
	        	if( MainActivity.isForeground ) {
	        		String message = bundle.getString("cn.jpush.android.EXTRA");
	        		
		        	// The action and extra key must match what the listening side registers; the
		        	// message is sent even when it is null.
		        	Intent intent_pushalarm = new Intent("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_SHOW_CMSV9");
		    		intent_pushalarm.putExtra("push_alarm_key_message_cmsv9", message);
		    		context.sendBroadcast(intent_pushalarm);
	        	}else{
	        		Intent i = new Intent(context, LoginActivity.class);
	                // NEW_TASK is required to start an activity from a receiver's context, and
	                // CLEAR_TOP removes any activities above an existing LoginActivity in its
	                // task.
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                context.startActivity(i);
	        	}
	        	
	             logger.log(Level.INFO, "MyReceiver ACTION_NOTIFICATION_OPENED");
	            
	        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
	            logger.log(Level.INFO, "MyReceiver ACTION_RICHPUSH_CALLBACK:" + bundle.getString("cn.jpush.android.EXTRA"));
	        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
	            // A missing extra reads as false.
	            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
	            logger.log(Level.INFO, "MyReceiver ACTION_CONNECTION_CHANGE:" + connected);
	        } else if("cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION".equals(intent.getAction())) {
	             logger.log(Level.INFO, "MyReceiver ACTION_NOTIFICATION_CLICK_ACTION");
	        }else if (action.equals(ACTION_BOOT_COMPLETED)) {
	             logger.log(Level.INFO, "MyReceiver ACTION");
	        }else if (action.equals(CONNECT_CHANGE)) {
	            logger.log(Level.INFO, "MyReceiver CONNECT_CHANGE");
	        }
    	}catch (Exception ex) {
        	logger.log(Level.ERROR, "MyReceiver onReceive failed " + ex.getMessage());
        	
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

	// send msg to MainActivity

	private void PushAlarmNoticeMessage(Context context, Bundle bundle) {

		// Outside the foreground nothing is forwarded from here.
		if( MainActivity.isForeground ) {
		
			String message = bundle.getString("cn.jpush.android.EXTRA");
			String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		
			// When the static GDispatchApp.alarmPush switch is false, alarms are not forwarded
			// even in the foreground.
			if(GDispatchApp.alarmPush)
			{
				// The title must be exactly "CMSV9" and the message non-empty. A null title
				// throws, and onReceive catches and logs it.
				if( title.equals("CMSV9")) {
					// Messages that ExampleUtil.isEmpty reports as empty are dropped.
					if (!ExampleUtil.isEmpty(message)) {
						// This action differs from the opened-notification action while the extra
						// key is the same, so a listener must register for each action separately.
						Intent infoIntent = new Intent("net.renvonia.MESSAGE_RECEIVED_JIGUANG_ALARM_INFO_CMSV9");
						infoIntent.putExtra("push_alarm_key_message_cmsv9", message);
						context.sendBroadcast(infoIntent);
					}
				}
			}
		}
        
    }

    private void startActivityForResult(Intent intent, int requestCode) {
    }
    
}
