/*
 * Binds the expanded player's layout once it is inflated and drives the player through a
 * MediaPlayerControl set by setMediaPlayer. sendProgressMessage starts a self-rescheduling
 * runnable on this view's message queue. The runnable refreshes the bars through
 * AudioProgressBarUtils and re-posts itself only while the track plays and the user is not
 * dragging. The seek listener stops that loop while the thumb is held, seeks as it moves, and
 * restarts the loop on release. The button handlers also restart the loop, so the display catches
 * up right after each action.
 */
package com.torvatec.museum.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.torvatec.museum.R;
import com.torvatec.museum.analytics.AdbData;
import com.torvatec.museum.analytics.Event;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.utils.AudioProgressBarUtils;
import com.torvatec.museum.utils.NotificationUtils;

/**
 * Controls of the expanded player: seek bar, rewind, play/pause, fast forward and share. While the
 * track plays it moves the seek bar and the mini player's bar (0..1000, buffered part as
 * secondary progress) and reports once per track when half of it has played.
 */
public class MuseumMediaController extends LinearLayout {

    private static final int PROGRESS_MAX = 1000;
    private static final int UPDATE_INTERVAL_MS = 1000;

    private MediaController.MediaPlayerControl mPlayer;
    private SeekBar mProgress;
    private ImageButton mPlayPauseButton;
    private ImageButton mFastForwardButton;
    private ImageButton mRewindButton;
    private ImageButton mShareButton;
    private boolean mDragging;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            if (!mDragging && mPlayer != null && mPlayer.isPlaying()) {
                // The delay lines ticks up with whole seconds of playback. For example, at
                // position 3400 ms it waits 1000 − 400 = 600 ms and fires at 4000. Pausing,
                // dragging or detaching ends the chain until sendProgressMessage starts it again.
                postDelayed(this, UPDATE_INTERVAL_MS - (position % UPDATE_INTERVAL_MS));
            }
        }
    };

    public MuseumMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        AudioProgressBarUtils.getInstance();
        // setProgress below never touches mProgress directly. It moves this bar, like any other
        // registered bar, through AudioProgressBarUtils.
        AudioProgressBarUtils.addProgressBar(mProgress);
        mProgress.setOnSeekBarChangeListener(new SeekListener());

        mPlayPauseButton = (ImageButton) findViewById(R.id.pause);
        mPlayPauseButton.setOnClickListener(view -> togglePlayPause());
        mFastForwardButton = (ImageButton) findViewById(R.id.ffwd);
        mFastForwardButton.setOnClickListener(view -> {
            AudioPlayerManager.getInstance().fastForward();
            // This refreshes at once after the skip and restarts the update loop if it had
            // stopped.
            sendProgressMessage();
        });
        mRewindButton = (ImageButton) findViewById(R.id.rew);
        mRewindButton.setOnClickListener(view -> {
            AudioPlayerManager.getInstance().rewind();
            sendProgressMessage();
        });
        mShareButton = (ImageButton) findViewById(R.id.share_button);
    }

    /**
     * Null detaches the controller from the released player.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        if (player == null) {
            // The pending tick is dropped as well. The runnable also checks for null, so a tick
            // already running stops there.
            removeCallbacks(mShowProgress);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPlayPauseButton.setEnabled(enabled);
        mFastForwardButton.setEnabled(enabled);
        mRewindButton.setEnabled(enabled);
        // The share button is not part of this; its clickability is handled by setUpShareButton
        // and enableShareButton.
        AudioProgressBarUtils.setEnabled(enabled);
    }

    /**
     * Updates the progress now and, while the track plays, about once a second.
     */
    public void sendProgressMessage() {
        // Removing before posting keeps only one chain of ticks alive, however often this is
        // called.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
    }

    public void updatePlayPauseButton(int drawable) {
        mPlayPauseButton.setImageResource(drawable);
    }

    public void setUpShareButton(Exhibit exhibit) {
        mShareButton.setOnClickListener(view -> {
            Tracker.getInstance().registerEvent(new Event(AdbData.START_SHARE_EVENT));
            // Clickable again once the share sheet closes (enableShareButton).
            view.setClickable(false);
            DataManager.getInstance().shareContent((Activity) getContext(), exhibit, 0);
        });
    }

    public void enableShareButton() {
        mShareButton.setClickable(true);
    }

    /**
     * The icons follow through AudioPlayerManager's state handlers.
     */
    private void togglePlayPause() {
        if (mPlayer == null) {
            return;
        }
        // isPlaying reports play-when-ready, so a track that is still buffering gets paused here
        // rather than restarted.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            NotificationUtils.build(getContext(), MuseumConstants.PAUSE);
        } else {
            AudioPlayerManager.getInstance().startPlayer();
            NotificationUtils.build(getContext(), MuseumConstants.PLAY);
        }
        sendProgressMessage();
    }

    private int setProgress() {
        if (mPlayer == null || mDragging) {
            // This 0 never becomes a delay, because the runnable does not re-post when the player
            // is null or the user is dragging.
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // Long arithmetic avoids int overflow: 3,000,000 ms × 1000 would exceed the int range.
            // Worked example: position 90000 of 180000 gives 500, which reaches PROGRESS_MAX / 2
            // and sends the half-way event.
            long progress = (long) PROGRESS_MAX * position / duration;
            AudioProgressBarUtils.setProgress(progress);
            AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
            // The flag is kept on AudioPlayerManager, so the event is not sent again while that
            // flag stays set.
            if (progress >= PROGRESS_MAX / 2 && !playerManager.is50percentEventSent()) {
                Tracker.getInstance().registerEvent(new Event(AdbData.AUDIO_GUIDE_PLAY_50_PERCENT_EVENT));
                playerManager.set50percentEventSent(true);
            }
        }
        // The buffered percentage is pushed even when the duration is unknown and the main
        // progress was skipped.
        AudioProgressBarUtils.setSecondaryProgress(mPlayer.getBufferPercentage());
        return position;
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            // Ticks stop so that they cannot move the thumb under the finger.
            removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mPlayer != null) {
                // This seeks on every user move, not only on release. For example, progress 250
                // with a duration of 240000 ms seeks to 60000 ms. The long cast prevents overflow.
                mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            // Restarts the update loop from the position reached by the drag.
            sendProgressMessage();
        }
    }
}
