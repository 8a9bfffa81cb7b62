package com.torvatec.museum;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvatec.museum.ui.activity.EntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AppHost mHost = new AppHost();

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    public void launcherActivityShowsLoadingScreen() throws Exception {
        mHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntryActivity.class.getName(), launcher.getComponent().getClassName());

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launcher).setup().get();
        TextView dots = entry.findViewById(R.id.txtDots);
        mHost.waitUntil(() -> dots.getText().length() > 0);

        assertEquals(View.VISIBLE, entry.findViewById(R.id.progressBar).getVisibility());
        assertNotNull(entry.findViewById(R.id.mainLayout).getBackground());
        assertEquals(".", dots.getText().toString());
    }
}
