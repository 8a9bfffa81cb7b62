/*
 * Stand-in for ExoPlayer 1 (com.google.android.exoplayer), which no registry serves. It keeps the
 * player states the app reacts to and hands the playing itself on to the platform's
 * android.media.MediaPlayer: the stream is really opened, prepared, played, paused and sought.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /** Returned by getDuration while the length of the stream is not known. */
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mState = STATE_IDLE;
    private boolean mPrepared;
    private boolean mPlayWhenReady;
    private long mPendingPosition;
    private int mBufferedPercentage;

    public ExoPlayer() {
        mMediaPlayer.setOnPreparedListener(player -> {
            mPrepared = true;
            if (mPendingPosition > 0) {
                player.seekTo((int) mPendingPosition);
            }
            setState(STATE_READY);
            if (mPlayWhenReady) {
                player.start();
            }
        });
        mMediaPlayer.setOnInfoListener((player, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        });
        mMediaPlayer.setOnBufferingUpdateListener((player, percent) -> mBufferedPercentage = percent);
        mMediaPlayer.setOnCompletionListener(player -> setState(STATE_ENDED));
        mMediaPlayer.setOnErrorListener((player, what, extra) -> {
            reportError(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Opens the stream and prepares it in the background; the states go PREPARING, BUFFERING while
     * the first data loads, then READY.
     */
    public void prepare(Context context, Uri uri, Map<String, String> headers) {
        try {
            mMediaPlayer.setDataSource(context, uri, headers);
            setState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            reportError(e);
        }
    }

    /** Listeners hear of it when the value changes. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady) {
                mMediaPlayer.start();
                if (mState == STATE_ENDED) {
                    mState = STATE_READY;
                }
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mState;
    }

    /** Seeks within the stream, kept between its start and its end. */
    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        if (mPrepared) {
            mMediaPlayer.seekTo((int) Math.min(position, mMediaPlayer.getDuration()));
        } else {
            mPendingPosition = position;
        }
    }

    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mPendingPosition;
    }

    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    /** Keeps the CPU running while the stream plays with the screen off. */
    public void setWakeMode(Context context, int mode) {
        mMediaPlayer.setWakeMode(context, mode);
    }

    public void release() {
        mPrepared = false;
        mState = STATE_IDLE;
        mMediaPlayer.release();
    }

    private void setState(int state) {
        mState = state;
        notifyListeners();
    }

    private void notifyListeners() {
        for (Listener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    private void reportError(Exception error) {
        mPrepared = false;
        mState = STATE_IDLE;
        for (Listener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }
}
