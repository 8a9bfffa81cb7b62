/*
 * Plays the audio guide through one ExoPlayer: prepare has the HlsRendererBuilder open the stream
 * on it, and the player calls back into this object for each state change or error. Those
 * callbacks are passed on to every registered Listener. The inner PlayerControl maps
 * MediaPlayerControl calls onto the same player, so the UI's controller and direct calls such as
 * seekTo both act on one shared player. release empties the listener list and then releases the
 * player.
 */
package com.torvatec.museum.audioplayer;

import android.os.PowerManager;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audio guide player. It plays what its HlsRendererBuilder opens and reports the ExoPlayer states
 * (ExoPlayer.STATE_*) to its listeners; getPlayerControl drives it like a MediaPlayer.
 */
public class AudioPlayer implements ExoPlayer.Listener {

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);
    }

    private final ExoPlayer mPlayer;
    private final HlsRendererBuilder mRendererBuilder;
    private final MediaController.MediaPlayerControl mPlayerControl;
    /**
     * Copy-on-write, so the callback loops below iterate over a snapshot and a listener added or
     * removed during a callback causes no ConcurrentModificationException.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    public AudioPlayer(HlsRendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = new ExoPlayer();
        mPlayer.addListener(this);
        mPlayerControl = new PlayerControl();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * The player has nothing to play until this call hands it to the builder, which opens the URL
     * and headers held there.
     */
    public void prepare() {
        mRendererBuilder.buildRenderers(mPlayer);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    /**
     * Audio goes on in the background; from then on the CPU is kept awake while it plays.
     */
    public void setBackgrounded(boolean backgrounded) {
        // Only true has any effect. Passing false leaves whatever wake mode was set before.
        if (backgrounded) {
            mPlayer.setWakeMode(mRendererBuilder.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }
    }

    public void release() {
        // The listeners are cleared first, so any state or error callback fired while the player
        // is released reaches none of them.
        mListeners.clear();
        mPlayer.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Listeners are called in the order they were added, on whatever thread the player reports
        // from.
        for (Listener listener : mListeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(Exception error) {
        for (Listener listener : mListeners) {
            listener.onError(error);
        }
    }

    /**
     * Playing means "play when ready": a track that waits for data still counts as playing.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            mPlayer.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            mPlayer.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            long duration = mPlayer.getDuration();
            // An unknown duration is reported as 0. The controller's duration > 0 check then skips
            // the progress update instead of dividing by an unknown time.
            return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) mPlayer.getCurrentPosition();
        }

        @Override
        public void seekTo(int positionMs) {
            mPlayer.seekTo(positionMs);
        }

        @Override
        public boolean isPlaying() {
            // This reflects the requested state, not actual output, so buffering still reads as
            // playing.
            return mPlayer.getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            return mPlayer.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // 0 means no audio session id is reported.
            return 0;
        }
    }
}
