package com.torvatec.museum.audioplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds what the player plays: the audio guide stream at url, requested with the user agent.
 */
public class HlsRendererBuilder {

    private final Context mContext;
    private final String mUserAgent;
    private final String mUrl;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        mContext = context;
        mUserAgent = userAgent;
        mUrl = url;
    }

    /**
     * Opens the stream on the given player, which prepares it in the background.
     */
    public void buildRenderers(ExoPlayer player) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", mUserAgent);
        player.prepare(mContext, Uri.parse(mUrl), headers);
    }

    public Context getContext() {
        return mContext;
    }
}
