/* Stand-in for the JPush SDK's JPushInterface: a registration id made on the device, push on/off and push-time state, and
 * delivery: what the server stand-in queued for the id (PushCloud) is shown in the tray and broadcast to the app's
 * receiver (NOTIFICATION_RECEIVED); a tap on it broadcasts NOTIFICATION_OPENED, as the SDK does. */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.renvonia.standin.PushCloud;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debug;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android.standin", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("rid")) {
            p.edit().putString("rid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        PushCloud.watch("rid", context, new PushCloud.Id() {
            @Override
            public String get(Context c) {
                return prefs(c).getBoolean("stopped", false) ? null : getRegistrationID(c);
            }
        }, new PushCloud.Sink() {
            @Override
            public void deliver(Context c, int id, String title, String alert, String extras) {
                deliverNotification(c, id, title, alert, extras);
            }
        });
        if (debug) {
            Log.d(TAG, "init rid=" + getRegistrationID(context));
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("rid", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotificationById(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /** days: 0 = Sunday .. 6 = Saturday, null = every day; hours inclusive, 0-23. */
    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (days == null) {
            e.remove("days");
        } else {
            Set<String> s = new HashSet<>();
            for (Integer d : days) {
                s.add(String.valueOf(d));
            }
            e.putStringSet("days", s);
        }
        e.putInt("startHour", startHour).putInt("endHour", endHour).apply();
    }

    public static void onResume(Context context) {
        if (debug) {
            Log.d(TAG, "onResume " + context);
        }
    }

    public static void onPause(Context context) {
        if (debug) {
            Log.d(TAG, "onPause " + context);
        }
    }

    /**
     * Hands a notification received for this device to the tray and the app's receiver as the SDK does. Dropped
     * before init, while stopped or outside the push time.
     */
    public static boolean deliverNotification(Context context, int notificationId, String title, String alert,
            String extras) {
        SharedPreferences p = prefs(context);
        Calendar now = Calendar.getInstance();
        Set<String> days = p.getStringSet("days", null);
        int hour = now.get(Calendar.HOUR_OF_DAY), start = p.getInt("startHour", 0), end = p.getInt("endHour", 23);
        boolean inTime = start <= end ? hour >= start && hour <= end : hour >= start || hour <= end;
        if (!p.contains("rid") || p.getBoolean("stopped", false) || !inTime
                || (days != null && !days.contains(String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1)))) {
            return false;
        }
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", notificationId);
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        intent.putExtra("cn.jpush.android.ALERT", alert);
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        Intent opened = new Intent(intent).setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        nm.notify(notificationId, new Notification.Builder(context, "jpush").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(alert).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, notificationId, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
        context.sendBroadcast(intent);
        return true;
    }
}
