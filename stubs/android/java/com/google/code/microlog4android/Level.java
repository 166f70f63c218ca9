/* Stand-in for microlog4android's Level: a log level carrying its android.util.Log priority. */
package com.google.code.microlog4android;

import android.util.Log;

public final class Level {
    public static final Level ERROR = new Level(Log.ERROR);
    public static final Level INFO = new Level(Log.INFO);

    final int priority;

    private Level(int priority) {
        this.priority = priority;
    }
}
