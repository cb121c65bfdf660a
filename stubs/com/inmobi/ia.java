package com.inmobi;

import android.util.Log;

/**
 * Stand-in for the InMobi ad SDK's internal logger (the ad service is not rebuilt): it writes to
 * android.util.Log.
 */
public final class ia {
    public enum a {
        c
    }

    public static void a(a level, String tag, String message) {
        Log.e(tag, message);
    }
}
