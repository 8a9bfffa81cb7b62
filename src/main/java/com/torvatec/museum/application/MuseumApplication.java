package com.torvatec.museum.application;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;

/**
 * Application class. It holds the application context for classes without one of their own, and
 * the event bus that screens register on and the data layer posts to.
 */
public class MuseumApplication extends Application {

    public static Bus museumApplicationBus;

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // The bus enforces the main thread; AsyncTask results are posted from onPostExecute.
        museumApplicationBus = new Bus();
    }

    public static Context getContext() {
        return sContext;
    }
}
