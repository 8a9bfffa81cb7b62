/*
 * Drives the audio guide inside a Robolectric run. Each test starts the app through AppHost and
 * waits in setUp until the mini player's control button is showing. It then taps controls, sends
 * notification broadcasts or changes the call state. Assertions read AudioPlayerManager, the drawn
 * views, Tracker events and the posted notification. The notificationAction and position helpers
 * settle the host before returning, so pending work has run before a value is checked.
 */
package com.torvatec.museum;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.audioplayer.AudioPlayerManager;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibit;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.utils.FragmentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioGuideTest {

    private final AppHost mHost = new AppHost();
    private final AudioPlayerManager mPlayer = AudioPlayerManager.getInstance();
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mMain = mHost.startApp();
        // Every test starts from this point, with the mini player's control button visible.
        mHost.waitUntil(() -> mMain.findViewById(R.id.control_button).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    public void defaultExhibitWaitsInThePanel() {
        // The panel titles carry three leading spaces, and the panel description has no closing
        // full stop while the notification's does, so these strings must match exactly.
        assertEquals("   Welcome to the Museum", text(R.id.mini_player_audio_title));
        assertEquals("   1 | Ground Floor Hall - WELCOME TO THE MUSEUM", text(R.id.mini_player_audio_description));
        assertEquals("All decades", text(R.id.exhibitDatesLabel));
        // The default exhibit has one header page, and with it the page indicator is INVISIBLE
        // rather than GONE.
        assertEquals(1, ((ViewPager) mMain.findViewById(R.id.exhibit_viewpager)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.exhibit_viewpager_indicator).getVisibility());
        TabLayout tabs = mMain.findViewById(R.id.tabsliding);
        assertEquals("DESCRIPTION", tabs.getTabAt(0).getText().toString());
        assertEquals("FULL AUDIO TRANSCRIPT", tabs.getTabAt(1).getText().toString());
        assertFalse(mPlayer.isPlaying());
        assertIcon(R.drawable.icon_audio_control_play, R.id.control_button);
    }

    @Test
    public void playAndPauseFromMiniPlayerControllerAndNotification() throws Exception {
        // One tap on the mini player starts playback and switches both the mini control and the
        // expanded player's pause button to their pause icons.
        mHost.tap(R.id.control_button);
        assertTrue(mPlayer.isPlaying());
        assertIcon(R.drawable.icon_audio_control_pause, R.id.control_button);
        assertIcon(R.drawable.icon_main_player_pause, R.id.pause);

        mHost.tap(R.id.pause);
        assertFalse(mPlayer.isPlaying());
        assertIcon(R.drawable.icon_audio_control_play, R.id.control_button);
        assertIcon(R.drawable.icon_main_player_play, R.id.pause);

        // Both broadcasts carry the same PlayPause action, so it toggles: the first resumes and
        // the second pauses again.
        notificationAction("PlayPause");
        assertTrue(mPlayer.isPlaying());
        notificationAction("PlayPause");
        assertFalse(mPlayer.isPlaying());
        // The expanded view a user opens now is drawn from the last build, for the same exhibit.
        View expanded = notification().bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Welcome to the Museum.", ((TextView) expanded.findViewById(R.id.notification_expanded_title)).getText().toString());
    }

    @Test
    public void progressBarsFollowPlaybackAndSeekBarSeeks() throws Exception {
        SeekBar seekBar = mMain.findViewById(R.id.mediacontroller_progress);
        ProgressBar miniBar = mMain.findViewById(R.id.mini_player_progressbar);
        mHost.tap(R.id.control_button);
        mHost.advance(10000);
        // 10 of 40 seconds.
        assertEquals(250, seekBar.getProgress(), 10);
        // The mini bar is compared with the seek bar rather than with a fixed number, so both must
        // share one progress scale.
        assertEquals(seekBar.getProgress(), miniBar.getProgress());
        // Buffering at 60 percent maps to 600 on the 0 to 1000 scale shown above (250 at a quarter
        // of the track); the extra second of advance gives the update time to reach the bar.
        mHost.reportBuffered(60);
        mHost.advance(1000);
        assertEquals(600, miniBar.getSecondaryProgress());

        // Calls the listener as a user drag would (fromUser true): progress 500 of 1000 on a 40 s
        // track seeks to 20000 ms, checked within 100 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        assertEquals(20000, position(), 100);
        // Fast forward adds 15 s (20000 to 35000) and each rewind takes 15 s off, so two rewinds
        // land at 5000; the notification actions repeat the same 15 s steps, 5000 to 20000 and
        // back.
        mHost.tap(R.id.ffwd);
        assertEquals(35000, position(), 100);
        mHost.tap(R.id.rew);
        mHost.tap(R.id.rew);
        assertEquals(5000, position(), 100);
        notificationAction("FastForward");
        assertEquals(20000, position(), 100);
        notificationAction("Rewind");
        assertEquals(5000, position(), 100);
    }

    @Test
    public void halfwayAndEndEventsOncePerTrackThenPlayRestarts() {
        mHost.tap(R.id.control_button);
        // 21 s passes the halfway mark of the 40 s track (20 s), so the halfway event pair is the
        // last one logged and the flag is set.
        mHost.advance(21000);
        assertEquals("event9,event10", Tracker.getInstance().getLastEvent().getKey());
        assertTrue(mPlayer.is50percentEventSent());

        // Another 20 s reaches 41 s, past the track's end: playback stops, the end events replace
        // the halfway ones and the control shows play again.
        mHost.advance(20000);
        assertTrue(mPlayer.isTrackEnded());
        assertFalse(mPlayer.isPlaying());
        assertEquals("event11,event12", Tracker.getInstance().getLastEvent().getKey());
        assertIcon(R.drawable.icon_audio_control_play, R.id.control_button);

        // Play after the end starts the track over, so the position is below one second rather
        // than at the end.
        mHost.tap(R.id.control_button);
        assertTrue(mPlayer.isPlaying());
        assertTrue(position() < 1000);
    }

    @Test
    public void notificationShowsCurrentExhibitAndDismissRefillsIt() throws Exception {
        // The collapsed and expanded layouts are RemoteViews, inflated here against the
        // application so their text can be read.
        Notification notification = notification();
        View collapsed = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Welcome to the Museum.", ((TextView) collapsed.findViewById(R.id.notification_collapsed_title)).getText().toString());
        assertEquals("1 | Ground Floor Hall - WELCOME TO THE MUSEUM.",
                ((TextView) collapsed.findViewById(R.id.notification_collapsed_description)).getText().toString());
        View expanded = notification.bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertTrue(expanded.findViewById(R.id.notification_expanded_fastforward) != null);
        // The thumbnail arrives once downloaded.
        mHost.waitUntil(() -> ((ImageView) notification().contentView.apply(RuntimeEnvironment.getApplication(), null)
                .findViewById(R.id.notification_collapsed_thumbnail)).getDrawable() != null);

        // Dismissing the notification sets a flag in DataManager; starting playback clears it
        // again.
        notificationAction("NotificationDismissed");
        assertTrue(DataManager.getInstance().notificationHasBeenDismissed());
        mHost.tap(R.id.control_button);
        assertFalse(DataManager.getInstance().notificationHasBeenDismissed());
    }

    @Test
    public void listenOnExhibitPagePlaysItInThePanel() {
        // Exhibit 102 is looked up in the loaded content and its detail page is opened directly,
        // without tapping through the lists.
        Exhibit engine = DataManager.getInstance().getExhibitById(102L);
        FragmentUtils.openExhibitDetailSection(mMain, engine);
        mHost.waitUntil(() -> mHost.find(R.id.exhibit_detail_listen) != null);

        mHost.tap(R.id.exhibit_detail_listen);
        // The listen tap logs its events and moves the exhibit into the panel at once, before the
        // wait below confirms playback.
        assertEquals("event7,event8", Tracker.getInstance().getLastEvent().getKey());
        assertEquals("   The First Engine", text(R.id.mini_player_audio_title));
        mHost.waitUntil(() -> mPlayer.isPlaying() && mHost.find(R.id.control_button) != null);
        // The panel's header now holds this exhibit's three images, and the listen button on its
        // page takes the grey_1 tint.
        assertEquals(3, ((ViewPager) mMain.findViewById(R.id.exhibit_viewpager)).getAdapter().getCount());
        FloatingActionButton listen = mMain.findViewById(R.id.exhibit_detail_listen);
        assertEquals(mMain.getColor(R.color.grey_1), listen.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void incomingCallPausesAndItsEndResumes() {
        // The call-state permission is granted before play is tapped, so the pause and resume
        // below are checked with it in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) mMain.getSystemService(Context.TELEPHONY_SERVICE);
        mHost.tap(R.id.control_button);

        // Ringing pauses the track once the host settles; going off hook and then idle, with one
        // settle after both, resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        mHost.settle();
        assertFalse(mPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        mHost.settle();
        assertTrue(mPlayer.isPlaying());
    }

    private void notificationAction(String action) throws Exception {
        // Sends the action string as a broadcast through a PendingIntent with request code 0 and
        // no flags, as the notification's buttons would, then settles so the receiver has run
        // before the caller asserts.
        PendingIntent.getBroadcast(mMain, 0, new Intent(action), 0).send();
        mHost.settle();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification the app posted under id 8 from the shadow manager.
        return shadowOf(manager).getNotification(8);
    }

    private int position() {
        mHost.settle();
        // Settles first and then takes the most recently recorded MediaPlayer, so a seek or
        // restart has been applied before its position is read.
        return mHost.mediaPlayers.get(mHost.mediaPlayers.size() - 1).getCurrentPosition();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private void assertIcon(int drawable, int buttonId) {
        // Compares the resource id the button's drawable was created from, as recorded by
        // Robolectric, so the check names the icon rather than comparing pictures.
        assertEquals(drawable, shadowOf(((ImageButton) mMain.findViewById(buttonId)).getDrawable()).getCreatedFromResId());
    }
}
