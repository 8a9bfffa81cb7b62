package com.torvatec.museum;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import contentserver.ContentServer;
import com.torvatec.museum.audioplayer.AudioPlayerManager;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.FindPage;
import com.torvatec.museum.utils.AudioProgressBarUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric: the content server stand-in, the launcher
 * intent, the activity stack (an activity started by the app comes up, a finished one goes and
 * the one below resumes), the decoder's report of the audio files, and a user's taps.
 */
public class AppHost {

    public static final Path CONTENT = Paths.get("stubs/server/content");
    private static final Predicate<View> ON_SCREEN = view -> view.getGlobalVisibleRect(new Rect());
    private static final String BASE_URL = "http://localhost:" + ContentServer.DEFAULT_PORT + "/";

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /** Every intent the app started, its own activities and those of other apps alike. */
    public final List<Intent> startedIntents = new ArrayList<>();
    private HttpServer mServer;
    private Path mServed = CONTENT;
    /** The platform players the app created, newest last. */
    public final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    public AppHost() {
        // The process lives on between tests here; on a device each start is a new process.
        clearStatic(DataManager.class, "mDataManager");
        clearStatic(DataManager.class, "mMuseum");
        clearStatic(AudioPlayerManager.class, "sAudioPlayerManager");
        clearStatic(Tracker.class, "sTracker");
        clearStatic(AudioProgressBarUtils.class, "mAudioProgressBarUtils");
        setStatic(FindPage.class, "mCode", "");
        setStatic(FindPage.class, "numClicks", 0);
        reportAudioFiles();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
    }

    /** The decoder reports how much of the newest player's stream has been loaded. */
    public void reportBuffered(int percent) throws ReflectiveOperationException {
        MediaPlayer player = mediaPlayers.get(mediaPlayers.size() - 1);
        Field field = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        field.setAccessible(true);
        ((MediaPlayer.OnBufferingUpdateListener) field.get(player)).onBufferingUpdate(player, percent);
        settle();
    }

    /** Moves the device's clock on at once, running what falls due on the way. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        drawFrame();
        settle();
    }

    /** Lets the given time pass on the device while the app runs, its background work alongside. */
    public void pass(long millis) {
        // The display's frames come as the clock moves on; asking for one doesn't move the clock.
        boolean paused = ShadowChoreographer.isPaused();
        Duration frameDelay = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofNanos(1));
        for (long passed = 0; passed < millis; passed += 20) {
            sleep(20);
            advance(Math.min(20, millis - passed));
        }
        // The frame asked for last comes now.
        ShadowSystemClock.advanceBy(Duration.ofNanos(1));
        ShadowChoreographer.setPaused(paused);
        ShadowChoreographer.setFrameDelay(frameDelay);
    }

    public void startServer() throws Exception {
        startServer(CONTENT);
    }

    public void startServer(Path folder) throws Exception {
        mServed = folder;
        mServer = ContentServer.start(ContentServer.DEFAULT_PORT, folder);
    }

    /**
     * Changes the served feed and dates it the given minutes later, as the museum's editors do.
     */
    public void editFeed(java.util.function.Consumer<com.google.gson.JsonObject> edit, int minutesLater)
            throws Exception {
        Path feed = mServed.resolve("museum.json");
        long date = Files.getLastModifiedTime(feed).toMillis();
        com.google.gson.JsonObject museum = com.google.gson.JsonParser.parseString(
                new String(Files.readAllBytes(feed), "UTF-8")).getAsJsonObject();
        edit.accept(museum);
        Files.write(feed, museum.toString().getBytes("UTF-8"));
        Files.setLastModifiedTime(feed, java.nio.file.attribute.FileTime.fromMillis(date + minutesLater * 60000L));
    }

    /** A copy of the content server's folder, to change while the app runs. */
    public static Path copyOfContent() throws Exception {
        Path copy = Files.createTempDirectory("content");
        try (java.util.stream.Stream<Path> files = Files.walk(AppHost.CONTENT)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(AppHost.CONTENT.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        return copy;
    }

    public Path servedFolder() {
        return mServed;
    }

    public void stopServer() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** Starts the content server and the app, and returns the main screen it reaches. */
    public MainActivity startApp() throws Exception {
        startServer();
        launch();
        return waitFor(MainActivity.class);
    }

    /** Starts the app as a launcher would, then lets it settle. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** The window on top: a showing dialog's, else the top activity's, or null. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> activityClass) {
        waitUntil(() -> activityClass.isInstance(top()));
        return (T) top();
    }

    /** Runs the app (main looper, background tasks, activity starts) until the condition holds. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not reach the expected state; it shows "
                        + top());
            }
            sleep(20);
            // The device's clock runs on: delayed messages, animations and playback move with it.
            advance(20);
        }
    }

    /** Runs what is due on the main looper and follows the activities the app starts or ends. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                startedIntents.add(next);
                if (next.getComponent() != null && next.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    start(next);
                    changed = true;
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(mStack)) {
                if (controller.get().isFinishing()) {
                    boolean wasTop = controller == mStack.peek();
                    controller.pause().stop().destroy();
                    mStack.remove(controller);
                    if (wasTop && !mStack.isEmpty()) {
                        mStack.peek().restart().start().resume();
                    }
                    changed = true;
                }
            }
        }
    }

    /** The display draws a frame of the window on top (views that scroll or settle move on). */
    private void drawFrame() {
        View decor = screen();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            // A frame's drawing time moves view animations on, as the device's frames do.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    android.os.SystemClock.uptimeMillis());
            // A new frame each time: without graphics, a bitmap keeps a record of all that was drawn on it.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** A tap on the visible view with this id, in the activity on top. */
    public void tap(int id) {
        View view = shown(id);
        // A finger's tap clicks only a view that takes clicks.
        if (view.isClickable()) {
            view.performClick();
        }
        settle();
    }

    /** A finger's tap on the view with this id that lies on the screen. */
    public void touch(int id) {
        touch(shown(id, ON_SCREEN));
    }

    /** A finger's tap on the text that lies on the screen inside root (a window's, or a dialog's). */
    public void touchText(View root, String text) {
        View view = find(root, textIs(text).and(ON_SCREEN));
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on the screen of " + top());
        }
        touch(view);
    }

    /** A finger's tap on the view (down and up at the centre of its part on the screen, in its window). */
    private void touch(View view) {
        Rect shown = new Rect();
        view.getLocalVisibleRect(shown);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + shown.exactCenterX();
        float y = location[1] + shown.exactCenterY();
        long now = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is confirmed once no second tap follows.
        pass(android.view.ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    /** A tap on the shown text: the nearest clickable view around it takes it. */
    public void tapText(String text) {
        tapText(top().getWindow().getDecorView(), text);
    }

    /** A tap on the text shown inside root. */
    public void tapText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("No visible, clickable \"" + text + "\" in " + top());
        }
        view.performClick();
        settle();
    }

    /** The shown view with this text, or null. */
    public View findText(String text) {
        return findText(top().getWindow().getDecorView(), text);
    }

    private static View findText(View root, String text) {
        return find(root, textIs(text));
    }

    private static Predicate<View> textIs(String text) {
        return view -> view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text);
    }

    /** Installs an app that takes a shared image, as a messenger does. */
    public static void installMessenger() {
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.ShareActivity";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "com.example.messenger";
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpg"), messenger);
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The app going to the background and coming back, as the home key and a relaunch do. */
    public void backgroundAndReturn() {
        ActivityController<? extends Activity> controller = mStack.peek();
        controller.pause().stop();
        settle();
        controller.restart().start().resume();
        settle();
    }

    private View shown(int id) {
        return shown(id, view -> true);
    }

    private View shown(int id, Predicate<View> where) {
        View view = find(top().getWindow().getDecorView(), candidate -> candidate.getId() == id
                && where.test(candidate));
        if (view == null) {
            throw new AssertionError("No visible view " + RuntimeEnvironment.getApplication()
                    .getResources().getResourceEntryName(id) + " in " + top());
        }
        return view;
    }

    /** The first view with this id that is shown, searched from the top of the window. */
    public View find(int id) {
        return find(top().getWindow().getDecorView(), view -> view.getId() == id);
    }

    /** The first shown view that matches, searched from the top of the window down. */
    private static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void shutdown() {
        while (!mStack.isEmpty()) {
            mStack.pop().pause().stop().destroy();
        }
        stopServer();
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (!mStack.isEmpty()) {
                mStack.peek().pause().stop();
            }
            mStack.push(Robolectric.buildActivity(activityClass, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a device's decoder would report of the audio files the content server holds. */
    private static void reportAudioFiles() {
        File[] files = CONTENT.resolve("audio").toFile().listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
                int durationMs = (int) (format.getFrameLength() * 1000L
                        / (long) format.getFormat().getFrameRate());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE_URL + "audio/" + file.getName()),
                        new ShadowMediaPlayer.MediaInfo(durationMs, 200));
            } catch (Exception e) {
                throw new IllegalStateException("Unreadable audio file " + file, e);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void clearStatic(Class<?> owner, String name) {
        setStatic(owner, name, null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
