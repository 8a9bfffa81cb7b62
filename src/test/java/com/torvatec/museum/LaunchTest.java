/*
 * Runs whole starts of the app against the content server that AppHost serves, and checks what it
 * shows and what it keeps: the loading screen, the feed cached in shared preferences and when it
 * is fetched again, the error screen and its retry, the loading dots stopping, and the data
 * privacy screen under the Chinese locale. Every test works through the one AppHost in mHost.
 * restart() shuts that host down and builds a new one on the same served folder, so the only thing
 * carried into the new start is what the app stored. tearDown closes whichever host is current and
 * puts back the default locale.
 */
package com.torvatec.museum;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.torvatec.museum.audioplayer.AudioPlayerManager;
import contentserver.ContentServer;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.ui.activity.DataPrivacyActivity;
import com.torvatec.museum.ui.activity.EntryActivity;
import com.torvatec.museum.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Not final because restart() replaces it, and tearDown must shut down the host that is
     * current at the end.
     */
    private AppHost mHost = new AppHost();
    /**
     * Read when the test object is built, before a test switches to Locale.CHINA, so tearDown can
     * restore it for the tests that follow in the same JVM.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        mHost.shutdown();
        Locale.setDefault(mLocale);
    }

    @Test
    public void launcherActivityShowsLoadingScreen() throws Exception {
        mHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so this checks that the manifest names
        // EntryActivity as the launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntryActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its loading animation is
        // already running.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launcher).setup().get();
        TextView dots = entry.findViewById(R.id.txtDots);
        // The dots text starts empty; waiting for the first change avoids reading it before the
        // animation has drawn anything.
        mHost.waitUntil(() -> dots.getText().length() > 0);

        assertEquals(View.VISIBLE, entry.findViewById(R.id.progressBar).getVisibility());
        assertNotNull(entry.findViewById(R.id.mainLayout).getBackground());
        // Exactly one dot, so the check catches the first step of the animation, not a later one.
        assertEquals(".", dots.getText().toString());
    }

    @Test
    public void onlineStartDownloadsCachesAndReusesTheFeedUntilItsDateMoves() throws Exception {
        // Served from AppHost.copyOfContent() because editFeed below changes the feed that is
        // served.
        mHost.startServer(AppHost.copyOfContent());
        mHost.launch();
        mHost.waitFor(MainActivity.class);
        // The first start stores the feed text under SavedContent and its date under
        // LastDateContent, each in a preferences file of the same name.
        String cached = prefs("SavedContent").getString("SavedContent", "");
        assertTrue(cached.contains("Night at the Museum."));
        assertNotNull(prefs("LastDateContent").getString("LastDateContent", null));

        // Four minutes on (within five): the cached copy is shown, not the changed feed.
        mHost.editFeed(museum -> museum.getAsJsonArray("news").get(0).getAsJsonObject()
                .addProperty("title", "Late Opening."), 4);
        // restart() is a fresh start on the same folder, so only the stored copy and its date
        // decide which title appears.
        assertEquals("Night at the Museum.", restart().getNewsHighlights().get(0).getTitle());

        // Six minutes on from the cached date, the feed is downloaded again.
        mHost.editFeed(museum -> { }, 2);
        // The empty edit keeps the earlier title change and moves the date two more minutes: 4 + 2
        // = 6 minutes past the cached date.
        assertEquals("Late Opening.", restart().getNewsHighlights().get(0).getTitle());
    }

    @Test
    public void failedDownloadKeepsTheCachedFeed() throws Exception {
        mHost.startServer(AppHost.copyOfContent());
        mHost.launch();
        mHost.waitFor(MainActivity.class);
        String cached = prefs("SavedContent").getString("SavedContent", "");

        // Six minutes on, the download of the newer feed breaks off empty.
        Path feed = mHost.servedFolder().resolve("museum.json");
        // Kept so the second half of the test can put the full feed back.
        byte[] whole = Files.readAllBytes(feed);
        // 6 * 60000 ms = 360000 ms, six minutes, which is enough to make the app try to download.
        FileTime newer = FileTime.fromMillis(Files.getLastModifiedTime(feed).toMillis() + 6 * 60000L);
        Files.write(feed, new byte[0]);
        // Files.write above stamps the file with the current time, so the date has to be set after
        // the write for it to stick.
        Files.setLastModifiedTime(feed, newer);
        assertEquals("Night at the Museum.", restart().getNewsHighlights().get(0).getTitle());
        // Identical text shows that the empty answer did not overwrite the stored feed.
        assertEquals(cached, prefs("SavedContent").getString("SavedContent", ""));

        // The next start downloads that newer feed whole.
        Files.write(feed, whole);
        // Set again because the write moved the date, so the date is the same one the failed
        // download saw.
        Files.setLastModifiedTime(feed, newer);
        mHost.editFeed(museum -> museum.getAsJsonArray("news").get(0).getAsJsonObject()
                .addProperty("title", "Late Opening."), 0);
        // The new title shows that the failed attempt did not count the newer date as already
        // cached.
        assertEquals("Late Opening.", restart().getNewsHighlights().get(0).getTitle());
    }

    @Test
    public void feedWithoutExhibitsShowsTheMainScreenWithNoTrack() throws Exception {
        mHost.startServer(AppHost.copyOfContent());
        // JsonObject.add replaces the existing exhibits member with an empty array.
        mHost.editFeed(museum -> museum.add("exhibits", new JsonArray()), 0);
        mHost.launch();
        mHost.waitFor(MainActivity.class);
        mHost.tap(R.id.control_button);
        // With no exhibit there is no track, so tapping the control must not start playback.
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
        // The round trip through the background has to bring MainActivity back even though there
        // is no track.
        mHost.backgroundAndReturn();
        mHost.waitFor(MainActivity.class);
    }

    @Test
    public void offlineStartShowsNetworkErrorAndTryAgainFetches() throws Exception {
        // No server is started here, so the first fetch fails; launch() returns the first activity
        // shown.
        EntryActivity entry = (EntryActivity) mHost.launch();
        mHost.waitUntil(() -> mHost.find(R.id.try_again) != null);
        assertNull(DataManager.getInstance().getRootObject());

        // The server comes up only after the error is showing, so try_again itself has to fetch
        // the feed.
        mHost.startServer();
        mHost.tap(R.id.try_again);
        assertNotNull(entry.findViewById(R.id.progressBar));
        mHost.waitFor(MainActivity.class);
        assertNotNull(DataManager.getInstance().getRootObject());
    }

    @Test
    public void loadingDotsStopWhenTheEntryScreenIsLeftOrShowsTheError() throws Exception {
        // A server that takes the request and hangs up late, answering nothing.
        try (ServerSocket late = new ServerSocket(ContentServer.DEFAULT_PORT)) {
            // A plain socket on the server's port accepts the connection but never sends an HTTP
            // reply; accept().close() then hangs up. This works only because the host's own server
            // was not started.
            TextView dots = mHost.launch().findViewById(R.id.txtDots);
            // The entry screen is left while the request is still pending.
            mHost.back();
            late.accept().close();
            assertStill(dots);

            dots = mHost.launch().findViewById(R.id.txtDots);
            // This time the hang-up ends the request while the screen is shown, which must lead to
            // the error.
            late.accept().close();
            mHost.waitUntil(() -> mHost.find(R.id.try_again) != null);
            assertStill(dots);
        }
    }

    @Test
    public void chinaStartAsksForDataPrivacyOnceAccepted() throws Exception {
        // Set before launch so that the start takes the China path; tearDown restores the locale.
        Locale.setDefault(Locale.CHINA);
        mHost.startServer();
        mHost.launch();
        DataPrivacyActivity privacy = mHost.waitFor(DataPrivacyActivity.class);
        String body = ((TextView) privacy.findViewById(R.id.data_privacy_body)).getText().toString();
        // The body is built as the terms text, then the privacy heading, then the privacy text
        // from the feed.
        assertTrue(body.startsWith(privacy.getString(R.string.more_body_terms_of_use)));
        assertTrue(body.contains(privacy.getString(R.string.more_data_privacy)));
        assertTrue(body.endsWith(DataManager.getInstance().getDataPrivacy().getText()));

        mHost.tap(R.id.accept);
        mHost.waitFor(MainActivity.class);
        assertTrue(prefs(DataPrivacyActivity.DATA_PRIVACY).getBoolean(DataPrivacyActivity.ACCEPTED, false));

        restart();
        // startedIntents belongs to the host that restart() created, so this covers only the new
        // start.
        assertFalse(mHost.startedIntents.stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(DataPrivacyActivity.class.getName())));
    }

    @Test
    public void chinaStartRejectingDataPrivacyClosesTheApp() throws Exception {
        Locale.setDefault(Locale.CHINA);
        mHost.startServer();
        mHost.launch();
        mHost.waitFor(DataPrivacyActivity.class);

        mHost.tap(R.id.reject);
        // No top activity means rejecting closed the app.
        assertNull(mHost.top());
        assertFalse(prefs(DataPrivacyActivity.DATA_PRIVACY).getBoolean(DataPrivacyActivity.ACCEPTED, false));
    }

    private void assertStill(TextView dots) {
        String shown = dots.getText().toString();
        // Lets 2.5 s pass and requires the same text, so any change by the dots fails the test.
        mHost.pass(2500);
        assertEquals(shown, dots.getText().toString());
    }

    /** A new start of the app (a new process) on the same device; returns its content. */
    private DataManager restart() throws Exception {
        // Read before shutdown because the old host is dropped afterwards.
        Path served = mHost.servedFolder();
        mHost.shutdown();
        mHost = new AppHost();
        mHost.startServer(served);
        mHost.launch();
        mHost.waitFor(MainActivity.class);
        // The singleton now holds the content that the new start loaded.
        return DataManager.getInstance();
    }

    /**
     * Opens the app's private preferences file with this name, the same store the app writes
     * during these tests.
     */
    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
