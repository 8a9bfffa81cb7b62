package com.torvatec.museum.datalayer.utils;

import com.torvatec.museum.BuildConfig;
import com.torvatec.museum.R;
import com.torvatec.museum.application.MuseumApplication;

public class NetworkUtils {

    private static final String FLAVOR_INT = "envInt";
    private static final String FLAVOR_TEST = "envTest";

    private NetworkUtils() {

    }

    public static String getCurrentUrl() {
        // Every flavor currently uses the production URL
        switch (BuildConfig.FLAVOR) {
            // BUILD_FLAVOR_PROD + "CN" is a compile-time constant "envProdCN", which a case label
            // requires. Every case falls through to the same production URL.
            case MuseumConstants.BUILD_FLAVOR_PROD + "CN":
            case FLAVOR_TEST:
            case FLAVOR_INT:
            default:
                return MuseumApplication.getContext().getResources().getString(R.string
                        .content_url_PROD);
        }
    }
}
