/* Stand-in for microlog4android's Logger: writes to android.util.Log under the owner class's name. */
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {
    private static int minPriority = Log.VERBOSE;

    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public static void setMinPriority(int priority) {
        minPriority = priority;
    }

    public void trace(Object message) {
        write(Log.VERBOSE, message);
    }

    public void debug(Object message) {
        write(Log.DEBUG, message);
    }

    public void info(Object message) {
        write(Log.INFO, message);
    }

    public void log(Level level, Object message) {
        write(level.priority, message);
    }

    private void write(int priority, Object message) {
        if (priority >= minPriority) {
            Log.println(priority, tag, String.valueOf(message));
        }
    }
}
