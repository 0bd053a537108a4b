package com.pribeza.shortalarmp.deskclock;

/**
 * One-argument logging for the alarm screens, written to android.util.Log under one tag.
 */
public class Log {
    public static final String LOGTAG = "ShortAlarm";

    static void v(String logMe) {
        android.util.Log.v(LOGTAG, logMe);
    }

    static void i(String logMe) {
        android.util.Log.i(LOGTAG, logMe);
    }

    static void e(String logMe) {
        android.util.Log.e(LOGTAG, logMe);
    }
}
