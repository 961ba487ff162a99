package com.dranovio.cpc.android.loggers;

import android.util.Log;

public class CpcLogger {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
