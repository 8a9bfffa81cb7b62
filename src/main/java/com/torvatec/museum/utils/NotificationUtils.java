/*
 * Builds and posts the audio player's notification and turns taps on its buttons into player
 * actions. build fills fresh collapsed and expanded remote views and wires play-pause,
 * fast-forward and rewind to broadcasts with the actions "PlayPause", "FastForward" and "Rewind".
 * It loads the current exhibit's thumbnail into both views and posts under one fixed id, so each
 * build replaces the previous notification. NotificationButtonClickReceiver maps those broadcasts,
 * plus the "NotificationDismissed" delete broadcast, to player calls and data manager flags. Its
 * play-pause path rebuilds the notification before changing the player, so the icon flips at once.
 */
package com.torvatec.museum.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.torvatec.museum.R;
import com.torvatec.museum.audioplayer.AudioPlayerManager;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.ui.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;

/**
 * Utility class for building the audio player notification from anywhere in the app.
 */

public class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    private NotificationUtils() {
    }

    /**
     * Build notification to initialise the notification and modify the views related.
     * @param context The context.
     * @param playbackState The playback state (0 shows the pause button).
     */
    public static void build(Context context, int playbackState) {

        DataManager dataManager = DataManager.getInstance();

        // Build intents
        // Intent for a PendingIntent, sent when the user clicks on the view
        Intent targetIntent = new Intent(context, MainActivity.class);
        // The request code is the current time cut down to an int, so each build asks for a
        // distinct activity PendingIntent instead of matching an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), targetIntent, 0);
        Intent deleteIntent = new Intent("NotificationDismissed");
        // Request code 0 and an unchanged intent match the existing broadcast PendingIntent on
        // every build.
        PendingIntent deleteIntentPI = PendingIntent.getBroadcast(context, 0, deleteIntent, 0);

        // Build views
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
        // setOngoing(false) lets the user swipe the notification away, which sends the delete
        // broadcast handled by the receiver below.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_app)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntentPI)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        // The custom layouts are assigned straight onto the built Notification, collapsed here and
        // expanded below.
        notification.contentView = collapsedView;

        // Collapsed view buttons
        configurePlayPauseButton(context, collapsedView, playbackState, R.id.notification_collapsed_playpause);

        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);
        // Expanded view buttons
        configurePlayPauseButton(context, expandedView, playbackState, R.id.notification_expanded_playpause);

        // fastforward
        Intent intentFF = new Intent("FastForward");
        // All broadcast PendingIntents use request code 0, but their actions differ, so each stays
        // a separate PendingIntent.
        PendingIntent pendingIntentFF = PendingIntent.getBroadcast(context, 0 , intentFF, 0);
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_fastforward, pendingIntentFF);

        // rewind
        Intent intentFR = new Intent("Rewind");
        PendingIntent pendingIntentFR = PendingIntent.getBroadcast(context, 0 , intentFR, 0);
        expandedView.setOnClickPendingIntent(R.id.notification_expanded_rewind, pendingIntentFR);

        notification.bigContentView = expandedView;

        Exhibit currentExhibit = dataManager.getCurrentExhibit();

        // currentExhibit may be null - so reset the app
        if(currentExhibit == null) {
            Log.d(TAG, "restarting....currentExhibit is null");
            // flag the app for a reset
            dataManager.setResetFlag(true);
            // Only an Activity context can be finished; from the receiver, only the reset flag is
            // set. Either way, the notification below is still posted, with no title, description
            // or thumbnail filled in.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.finish();
            }
        } else {
            // The views are new on every build, so they are filled every time.
            // collapsed view
            NotificationTarget collapsedNotificationTarget = new NotificationTarget(context, collapsedView,
                    R.id.notification_collapsed_thumbnail, notification, MuseumConstants.NOTIFICATION_ID);

            collapsedView.setTextViewText(R.id.notification_collapsed_title, currentExhibit.getTitle());
            collapsedView.setTextViewText(R.id.notification_collapsed_description, dataManager.getExhibitListDescription(currentExhibit));
            // Glide loads asynchronously. When the bitmap arrives, NotificationTarget sets it into
            // the thumbnail view and re-posts the notification under the same id, so the first
            // notify below may show the placeholder.
            Glide.with(context)
                    .load(currentExhibit.getThumbnailImage())
                    .asBitmap()
                    .placeholder(R.drawable.thumbnail_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(collapsedNotificationTarget);

            // Expanded view
            NotificationTarget expandedNotificationTarget = new NotificationTarget(context, expandedView,
                    R.id.notification_expanded_thumbnail, notification, MuseumConstants.NOTIFICATION_ID);

            expandedView.setTextViewText(R.id.notification_expanded_title, currentExhibit.getTitle());
            expandedView.setTextViewText(R.id.notification_expanded_description, dataManager.getExhibitListDescription(currentExhibit));
            Glide.with(context)
                    .load(currentExhibit.getThumbnailImage())
                    .asBitmap()
                    .placeholder(R.drawable.thumbnail_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(expandedNotificationTarget);

            // Recorded last: the exhibit shown, with the dismissal and background flags cleared.
            dataManager.setPreviousExhibit(currentExhibit.getSystemID());
            dataManager.setNotificationDismissed(false);
            dataManager.setWasBackgrounded(false);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The fixed id makes this replace any notification already shown by an earlier build.
        notificationManagerCompat.notify(MuseumConstants.NOTIFICATION_ID, notification);
    }

    private static void configurePlayPauseButton(Context context, RemoteViews views, int playbackState, int id) {
        Intent intentPlayPause = new Intent("PlayPause");
        PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(context, 0 , intentPlayPause, 0);
        views.setOnClickPendingIntent(id, pendingIntentPlayPause);
        // The pause icon appears when the state is PLAY or the data manager reports playback was
        // running when paused. For example, PAUSE with that flag set still shows pause.
        if (playbackState == MuseumConstants.PLAY || DataManager.getInstance().wasPlayingWhenPaused()) {
            views.setImageViewResource(id, R.drawable.icon_audio_control_pause);
        } else {
            views.setImageViewResource(id, R.drawable.icon_audio_control_play);
        }
    }

    public static class NotificationButtonClickReceiver extends BroadcastReceiver {

        public NotificationButtonClickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action = " + intent.getAction());
            AudioPlayerManager playerManager = AudioPlayerManager.getInstance();

            String action = intent.getAction();
            // equalsIgnoreCase on a literal returns false for a null action, so an intent without
            // an action falls through every branch and does nothing.
            if ("PlayPause".equalsIgnoreCase(action)) {
                if (playerManager.isPlaying()) {
                    // Update notification button
                    NotificationUtils.build(context, MuseumConstants.PAUSE);
                    playerManager.pausePlayer();
                } else {
                    NotificationUtils.build(context, MuseumConstants.PLAY);
                    playerManager.startPlayer();
                }
            } else if ("FastForward".equalsIgnoreCase(action)) {
                // Fast-forward and rewind leave the notification as it is; only play-pause
                // rebuilds it.
                playerManager.fastForward();
            } else if ("Rewind".equalsIgnoreCase(action)) {
                playerManager.rewind();
            } else if ("NotificationDismissed".equalsIgnoreCase(action)) {
                // Recorded until the next build.
                DataManager.getInstance().setNotificationDismissed(true);
            }
        }
    }
}
