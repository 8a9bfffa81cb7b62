/*
 * Stand-in for the Splunk Mint crash reporting SDK, which no registry serves. It keeps the calls
 * the app makes and writes them to the log; it sends nothing anywhere.
 */
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void setApplicationEnvironment(String environment) {
        Log.d(TAG, "environment: " + environment);
    }

    public static void initAndStartSession(Application application, String apiKey) {
        Log.d(TAG, "session started for " + application.getPackageName());
    }

    public static void addExtraData(String key, String value) {
        Log.d(TAG, "extra data: " + key + " = " + value);
    }

    public static void logEvent(String name, MintLogLevel level, String key, String value) {
        Log.println(level == MintLogLevel.Error ? Log.ERROR : Log.INFO, TAG, name + " [" + key + "] " + value);
    }
}
