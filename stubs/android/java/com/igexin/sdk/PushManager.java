/* Stand-in for the Getui SDK's PushManager: a client id made on the device, push on/off and silent-time state, and
 * delivery: what the server stand-in queued for the client id (PushCloud, held back in silent time) is shown in the
 * tray; with no service of the app's to hand it to, a tap opens the app's launcher activity, as the SDK does. */
package com.igexin.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.UUID;

import net.renvonia.standin.PushCloud;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.igexin.sdk.standin", Context.MODE_PRIVATE);
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor e = p.edit();
        if (!p.contains("cid")) {
            e.putString("cid", UUID.randomUUID().toString().replace("-", ""));
        }
        if (!p.contains("on")) {
            e.putBoolean("on", true);
        }
        e.apply();
        PushCloud.watch("cid", context, new PushCloud.Id() {
            @Override
            public String get(Context c) {
                return isPushTurnedOn(c) && !silent(c) ? getClientid(c) : null;
            }
        }, new PushCloud.Sink() {
            @Override
            public void deliver(Context c, int id, String title, String alert, String extras) {
                show(c, id, title, alert, extras);
            }
        });
    }

    private boolean silent(Context c) {
        int begin = prefs(c).getInt("silentBegin", 0), hours = prefs(c).getInt("silentDuration", 0);
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - begin + 24) % 24 < hours;
    }

    private static void show(Context c, int id, String title, String alert, String extras) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("getui", "Getui", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(id, new Notification.Builder(c, "getui").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(alert).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(c, id, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", false);
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    /** From beginHour (0-23) for duration hours (0 = no silent time). */
    public void setSilentTime(Context context, int beginHour, int duration) {
        prefs(context).edit().putInt("silentBegin", beginHour).putInt("silentDuration", duration).apply();
    }
}
