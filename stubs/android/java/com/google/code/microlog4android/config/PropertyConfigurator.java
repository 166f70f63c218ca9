/* Stand-in for microlog4android's PropertyConfigurator: reads microlog.level from assets/microlog.properties. */
package com.google.code.microlog4android.config;

import android.content.Context;
import android.util.Log;

import com.google.code.microlog4android.Logger;

import java.io.InputStream;
import java.util.Properties;

public class PropertyConfigurator {
    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure() {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open("microlog.properties")) {
            props.load(in);
        } catch (Exception e) {
            return;
        }
        String level = props.getProperty("microlog.level", "").trim().toUpperCase();
        String[] names = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(level)) {
                Logger.setMinPriority(Log.VERBOSE + i);
            }
        }
    }
}
