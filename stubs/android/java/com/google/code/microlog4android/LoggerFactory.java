/* Stand-in for microlog4android's LoggerFactory: a Logger tagged with the calling class's simple name. */
package com.google.code.microlog4android;

public class LoggerFactory {
    public static Logger getLogger() {
        String name = LoggerFactory.class.getName();
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (!e.getClassName().equals(LoggerFactory.class.getName())) {
                name = e.getClassName();
                break;
            }
        }
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return new Logger(inner > 0 ? name.substring(0, inner) : name);
    }
}
