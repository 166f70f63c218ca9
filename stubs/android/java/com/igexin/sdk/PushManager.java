/* Stand-in for the Getui SDK's PushManager: a client id made on the device, push on/off and silent-time state. */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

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
