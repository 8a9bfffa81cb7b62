package com.torvatec.museum;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. It starts the content server stand-in (unless
 * -Dlaunch.offline=true), launches the app from its launcher intent, lets it settle, then performs
 * the steps of -Dlaunch.steps one by one: a view id name to tap with a finger, "back", "home"
 * (background and return), "server" (start the stand-in), "text:shown text" (tap it, also in a
 * dialog), "type:id=text" or "wait:seconds". After the launch and after each step it prints the
 * activity and the texts it shows, the intents the app started for other apps since the last
 * report and the notification it shows, and saves target/launch/NN.png where the machine draws
 * (-Drobolectric.graphicsMode=NATIVE, x86_64). The device has a messenger app that takes shared
 * images. -Dlaunch.locale=zh-CN sets the device's locale, -Dlaunch.grant=a,b the permissions its
 * user has granted before; -Dlaunch.log=true prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class Launch {

    private final File mOutput = new File("target/launch");
    private int mShot;
    private int mReportedIntents;
    private View mNotification;

    @Test
    public void launch() throws Exception {
        String locale = System.getProperty("launch.locale", "");
        if (!locale.isEmpty()) {
            Locale.setDefault(Locale.forLanguageTag(locale));
        }
        mOutput.mkdirs();
        if (Boolean.getBoolean("launch.log")) {
            ShadowLog.stream = System.out;
        }
        AppHost host = new AppHost();
        // As on a device, the display's frames come as the clock moves on; asking for one doesn't move it.
        ShadowChoreographer.setPaused(true);
        AppHost.installMessenger();
        for (String permission : System.getProperty("launch.grant", "").split(",")) {
            if (!permission.isEmpty()) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.trim());
            }
        }
        if (!Boolean.getBoolean("launch.offline")) {
            host.startServer();
        }
        try {
            host.launch();
            host.waitUntil(() -> host.top() == null || !host.top().getClass().getSimpleName()
                    .equals("EntryActivity") || host.find(R.id.try_again) != null);
            host.pass(1500);
            report(host, "launch");
            for (String step : System.getProperty("launch.steps", "").split(",")) {
                if (!step.isEmpty()) {
                    perform(host, step.trim());
                    report(host, step.trim());
                }
            }
        } finally {
            host.shutdown();
        }
    }

    private void perform(AppHost host, String step) throws Exception {
        if (step.equals("back")) {
            host.back();
        } else if (step.equals("home")) {
            host.backgroundAndReturn();
        } else if (step.equals("server")) {
            host.startServer();
        } else if (step.startsWith("wait:")) {
            host.pass((long) (Double.parseDouble(step.substring(5)) * 1000));
        } else if (step.startsWith("text:")) {
            host.touchText(host.screen(), step.substring(5));
        } else if (step.startsWith("type:")) {
            String[] idAndText = step.substring(5).split("=", 2);
            ((EditText) host.find(id(idAndText[0]))).setText(idAndText[1]);
            host.settle();
        } else {
            host.touch(id(step));
        }
        // What the step started (downloads, animations, images) has time to finish.
        host.pass(1500);
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private void report(AppHost host, String step) throws Exception {
        Activity activity = host.top();
        System.out.println("== " + step + ": "
                + (activity == null ? "the app has closed" : activity.getClass().getSimpleName()));
        Application app = RuntimeEnvironment.getApplication();
        // On a device the other app (a browser, the messenger) would come up here.
        for (; mReportedIntents < host.startedIntents.size(); mReportedIntents++) {
            Intent intent = host.startedIntents.get(mReportedIntents);
            String target = intent.getComponent() != null ? intent.getComponent().getPackageName()
                    : intent.getPackage();
            if (!app.getPackageName().equals(target)) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                System.out.println("   to another app: " + intent.getAction() + ", data " + intent.getData()
                        + ", package " + target
                        + ", text " + (text == null ? null : "\"" + text.replace("\n", "\\n") + "\"")
                        + (intent.hasExtra(Intent.EXTRA_STREAM) ? ", with a stream" : ", no stream"));
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The shade applies an update onto the layout it shows: what an update leaves out stays.
            if (mNotification == null) {
                mNotification = notification.contentView.apply(app, null);
            } else {
                notification.contentView.reapply(app, mNotification);
            }
            ImageView playPause = mNotification.findViewById(R.id.notification_collapsed_playpause);
            System.out.println("   the notification: "
                    + ((TextView) mNotification.findViewById(R.id.notification_collapsed_title)).getText() + " | "
                    + ((TextView) mNotification.findViewById(R.id.notification_collapsed_description)).getText()
                    + ", shows " + (shadowOf(playPause.getDrawable()).getCreatedFromResId()
                    == R.drawable.icon_audio_control_pause ? "pause" : "play"));
        }
        if (activity == null) {
            return;
        }
        StringBuilder texts = new StringBuilder();
        View root = host.screen();
        if (root != activity.getWindow().getDecorView()) {
            System.out.println("   a dialog shows over it: " + ShadowDialog.getLatestDialog().getClass().getSimpleName());
        }
        collectTexts(root, texts);
        System.out.println(texts);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(mOutput, String.format(Locale.US, "%02d-%s.png", mShot++,
                    step.replaceAll("[^A-Za-z0-9_]", "_")));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   | ").append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
