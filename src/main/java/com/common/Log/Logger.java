/*
 * Wraps android.util.Log with one static threshold: each method writes only when level is at or
 * below its own number, 1 for verbose through 5 for error. These numbers are this class's own
 * scale, not Log's priority constants, so the default of Log.ERROR, which is 6, silences every
 * method. The Caller variants and log(String) replace the tag with the calling class, method and
 * line read from the current stack.
 */
package com.common.Log;

import android.util.Log;

public class Logger {

    private static boolean enabled = false;
    // 1..5 enable verbose..error, 6 disables all output
    private static int level = Log.ERROR;

    static {
        // enabled is false and nothing in this class assigns it, so this block leaves level
        // unchanged; setting enabled to true drops the threshold to 1 and turns on every method.
        if (enabled) {
            level = 1;
        }
    }

    public static String getCallerInfo() {
        // The fixed index assumes exactly one Logger method sits between the real caller and this
        // method; calling getCallerInfo directly shifts the result one frame further up the stack.
        StackTraceElement stackTrace = Thread.currentThread().getStackTrace()[4];
        String className = stackTrace.getClassName();
        String classOnly = className;
        if (className.contains(".")) {
            // For a class com.example.Foo this gives Foo, so the tag reads like Foo.bar():42.
            classOnly = className.substring(className.lastIndexOf('.') + 1);
        }
        return classOnly + "." + stackTrace.getMethodName() + "():" + stackTrace.getLineNumber();
    }

    public static void verbose(String tag, String msg) {
        if (level <= 1)
            Log.v(tag, msg);
    }

    public static void verboseCaller(String msg) {
        if (level <= 1) {
            String tag = getCallerInfo();
            Log.v(tag, msg);
        }
    }

    public static void verboseThrowable(String tag, String msg, Throwable thr) {
        if (level <= 1)
            Log.v(tag, msg, thr);
    }

    public static void debug(String tag, String msg) {
        if (level <= 2)
            Log.d(tag, msg);
    }

    public static void debugCaller(String msg) {
        if (level <= 2) {
            String tag = getCallerInfo();
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        if (level <= 2)
            Log.d(getCallerInfo(), msg);
    }

    /**
     * Same as debug with the tag passed as given, unlike log(String), which derives the tag from
     * the stack.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (level <= 3)
            Log.i(tag, msg);
    }

    public static void infoCaller(String msg) {
        if (level <= 3) {
            String tag = getCallerInfo();
            Log.i(tag, msg);
        }
    }

    public static void warnThrowable(String tag, Throwable thr) {
        if (level <= 4)
            Log.w(tag, thr);
    }

    public static void error(String tag, String msg) {
        if (level <= 5)
            Log.e(tag, msg);
    }

    public static void errorThrowable(String tag, String msg, Throwable thr) {
        if (level <= 5)
            Log.e(tag, msg, thr);
    }
}
