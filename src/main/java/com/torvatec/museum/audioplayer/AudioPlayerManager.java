/*
 * Runs a single app-wide audio player and keeps the mini-player button, buffering spinner, media
 * controller and playback notification in step with it. setupControllers must be called first,
 * because prepareNewTrack and the state callbacks use the controller, button and spinner without
 * null checks. prepareNewTrack builds a fresh HLS AudioPlayer and registers this object as its
 * listener. From then on, onStateChanged routes each ExoPlayer state to a handler that swaps
 * icons, shows or hides the spinner and sends analytics. The mTrackEnded flag is shared between
 * the ended-state handler and startPlayer, so pressing play after the track finishes replays it
 * from the start.
 */
package com.torvatec.museum.audioplayer;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torvatec.museum.R;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.utils.NotificationUtils;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;

public class AudioPlayerManager implements AudioPlayer.Listener {

    private static final String TAG = "AudioPlayerManager";

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * share one instance.
     */
    private static AudioPlayerManager sAudioPlayerManager = null;

    private AudioPlayer mAudioPlayer;
    private MuseumMediaController mMediaController;

    /**
     * These flags are reset by prepareNewTrack, so each analytics event can fire at most once per
     * track; m50percentEventSent is also read and set from outside through its accessors.
     */
    private boolean m50percentEventSent;
    private boolean mTrackEndedEventSent;

    /**
     * Set only by the ended state, and cleared by every other state and by startPlayer after it
     * rewinds.
     */
    private boolean mTrackEnded;

    private Context mContext;
    private ImageButton mMiniPlayerButton;
    private ProgressBar mBuffering;

    public static synchronized AudioPlayerManager getInstance() {
        if (sAudioPlayerManager == null) {
            sAudioPlayerManager = new AudioPlayerManager();
        }
        return sAudioPlayerManager;
    }

    /**
     * Replaces any earlier views, and the click listener captures this object's fields, not the
     * arguments, so later calls to setupControllers retarget it.
     */
    public void setupControllers(Context context, MuseumMediaController mediaController,
                                 ImageButton button, ProgressBar progressBar) {
        this.mContext = context;
        this.mMediaController = mediaController;
        this.mMiniPlayerButton = button;
        this.mBuffering = progressBar;
        // A tap before prepareNewTrack has created the player, or after releasePlayer, does
        // nothing; the toggle follows the player's actual playing state, not the icon.
        mMiniPlayerButton.setOnClickListener(view -> {
            if (mAudioPlayer == null) {
                return;
            }
            if (!mAudioPlayer.getPlayerControl().isPlaying()) {
                startPlayer();
                mMiniPlayerButton.destroyDrawingCache();
                mMiniPlayerButton.setImageResource(R.drawable.icon_audio_control_pause);
                NotificationUtils.build(mContext, MuseumConstants.PLAY);
            } else {
                mAudioPlayer.getPlayerControl().pause();
                mMiniPlayerButton.destroyDrawingCache();
                mMiniPlayerButton.setImageResource(R.drawable.icon_audio_control_play);
                NotificationUtils.build(mContext, MuseumConstants.PAUSE);
            }
        });
    }

    public void pausePlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.getPlayerControl().pause();
        }
    }

    public void startPlayer() {
        if (mAudioPlayer != null) {

            // restart from the beginning once the track has finished
            if (mTrackEnded) {
                // Without this seek, start would resume at the end position and the track would
                // end again at once.
                mAudioPlayer.seekTo(0);
                mTrackEnded = false;
            }

            mAudioPlayer.getPlayerControl().start();
        }
    }

    public void fastForward() {
        if (mAudioPlayer != null) {
            // The player position is a long and is cast to int before adding 15 seconds; for
            // example, 30000 ms becomes a seek to 45000 ms.
            mAudioPlayer.getPlayerControl().seekTo((int) mAudioPlayer.getCurrentPosition() + 15000);
        }
    }

    public void rewind() {
        if (mAudioPlayer != null) {
            // Subtracts 15 seconds from the current position, so 10000 ms gives a target of -5000
            // ms, which is passed to the player as is.
            mAudioPlayer.getPlayerControl().seekTo((int) mAudioPlayer.getCurrentPosition() - 15000);
        }
    }

    public boolean isPlaying() {
        return mAudioPlayer != null && mAudioPlayer.getPlayerControl().isPlaying();
    }

    public void prepareNewTrack(Context context, String url, boolean playWhenReady) {
        // Releasing first keeps at most one AudioPlayer alive, and the per-track analytics flags
        // then start over.
        releasePlayer();
        m50percentEventSent = false;
        mTrackEndedEventSent = false;
        mAudioPlayer = new AudioPlayer(getRendererBuilder(context, url));
        // The listener is attached before prepare so that the preparing and buffering callbacks
        // reach this manager.
        mAudioPlayer.addListener(this);
        mAudioPlayer.seekTo(0);
        mMediaController.setMediaPlayer(mAudioPlayer.getPlayerControl());
        mMediaController.setEnabled(true);
        mAudioPlayer.prepare();
        // When playWhenReady is false, the track loads but waits; onStateReady then shows play
        // icons instead of pause icons.
        if (playWhenReady) {
            mAudioPlayer.setPlayWhenReady(true);
        } else {
            mAudioPlayer.setPlayWhenReady(false);
        }
    }

    public void setBackgroundedPlayer(boolean mPlayerPausedInBackground) {
        if (mAudioPlayer != null) {
            // Only forwarded to the AudioPlayer; with no player present the call does nothing.
            mAudioPlayer.setBackgrounded(mPlayerPausedInBackground);
        }
    }

    public void updateMiniPlayerIcon(int resId) {
        if (mMiniPlayerButton != null) {
            mMiniPlayerButton.destroyDrawingCache();
            mMiniPlayerButton.setImageResource(resId);
        }
    }

    private HlsRendererBuilder getRendererBuilder(Context context, String url) {
        // The user agent for the HLS requests combines app details from the context with the given
        // label.
        String userAgent = Util.getUserAgent(context, "MuseumAudioPlayer");
        return new HlsRendererBuilder(context, userAgent, url);
    }

    public void releasePlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            // Clearing the reference turns later control calls and mini-button taps into no-ops
            // until a new track is prepared.
            mAudioPlayer = null;
        }
    }

    public boolean is50percentEventSent() {
        return m50percentEventSent;
    }

    public void set50percentEventSent(boolean m50percentEventSent) {
        this.m50percentEventSent = m50percentEventSent;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                onStateBuffering();
                break;
            case ExoPlayer.STATE_ENDED:
                onStateEnded();
                break;
            case ExoPlayer.STATE_IDLE:
                mTrackEnded = false;
                Log.d(TAG, "ExoPlayer.STATE_IDLE");
                break;
            case ExoPlayer.STATE_PREPARING:
                onStatePreparing();
                break;
            case ExoPlayer.STATE_READY:
                onStateReady(playWhenReady);
                break;
            default:
                Log.d(TAG, "ExoPlayer.STATE_UNKNOWN");
        }
    }

    private void onStateBuffering() {
        mTrackEnded = false;
        mBuffering.setVisibility(View.VISIBLE);
        mMiniPlayerButton.setVisibility(View.INVISIBLE);
        // Keeps the controller's progress display updating while data loads.
        mMediaController.sendProgressMessage();
        Log.d(TAG, "ExoPlayer.STATE_BUFFERING");
    }

    private void onStateEnded() {
        Log.d(TAG, "ExoPlayer.STATE_ENDED");
        // startPlayer reads this flag and seeks to 0 before starting, so the next play replays the
        // track.
        mTrackEnded = true;
        // Pausing switches the player to a non-playing state, so the mini-button tap handler takes
        // the start path.
        mAudioPlayer.getPlayerControl().pause();
        mMiniPlayerButton.destroyDrawingCache();
        mMiniPlayerButton.setImageResource(R.drawable.icon_audio_control_play);
        mMediaController.updatePlayPauseButton(R.drawable.icon_main_player_play);
        // report track completion only once per track
        if (!mTrackEndedEventSent) {
            Tracker.getInstance().registerEvent(new Event(AdbData.AUDIO_GUIDE_FINISH_EVENT));
            mTrackEndedEventSent = true;
        }
        // The notification switches to its paused form to match the play icons set above.
        NotificationUtils.build(mContext, MuseumConstants.PAUSE);
    }

    private void onStatePreparing() {
        mTrackEnded = false;
        mBuffering.setVisibility(View.VISIBLE);
        mMiniPlayerButton.setVisibility(View.INVISIBLE);
        Log.d(TAG, "ExoPlayer.STATE_PREPARING");
    }

    private void onStateReady(boolean playWhenReady) {
        mTrackEnded = false;
        // playWhenReady true means audio is running, so both controls offer pause; otherwise they
        // offer play.
        if (playWhenReady) {
            mMediaController.updatePlayPauseButton(R.drawable.icon_main_player_pause);
            mMiniPlayerButton.setImageResource(R.drawable.icon_audio_control_pause);
        } else {
            mMediaController.updatePlayPauseButton(R.drawable.icon_main_player_play);
            mMiniPlayerButton.setImageResource(R.drawable.icon_audio_control_play);
        }

        mMediaController.sendProgressMessage();
        mBuffering.setVisibility(View.INVISIBLE);
        mMiniPlayerButton.setVisibility(View.VISIBLE);
        Log.d(TAG, "ExoPlayer.STATE_READY");
    }

    public boolean isTrackEnded() {
        return mTrackEnded;
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "Player error: " + e.getMessage());
        // The spinner gives way to the play button again, as in the ready state.
        mBuffering.setVisibility(View.INVISIBLE);
        mMiniPlayerButton.setVisibility(View.VISIBLE);
    }
}
