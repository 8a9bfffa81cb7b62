/*
 * Shows the launch screen with a tinted spinner, an animated dots label and a locale-dependent
 * background while DataManager fetches content from the server. The outcome arrives through the
 * Otto bus. EventBackendInfoHasChanged leads to goToMainScreen, which opens MainActivity, or
 * DataPrivacyActivity for a China locale without stored acceptance. NoNetworkEvent swaps in an
 * error view whose retry reruns onCreate. The bus registration and the dots timer are the shared
 * state: both are set in onCreate and released when the screen is left or in onDestroy.
 */
package com.torvatec.museum.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvatec.museum.R;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.otto.EventBackendInfoHasChanged;
import com.torvatec.museum.otto.NoNetworkEvent;
import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EntryActivity extends Activity {

    private Timer animationTimer;
    private RelativeLayout mMainLayout;
    /**
     * Guards bus registration, so a retry that reruns onCreate does not register this activity a
     * second time, and onDestroy unregisters only when registered.
     */
    private boolean mRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        if (!mRegistered) {
            MuseumApplication.museumApplicationBus.register(this);
            mRegistered = true;
        }

        //Set the progress bar
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color
                .museumBlue), PorterDuff.Mode.SRC_IN);

        // Add dots " . " to the TextView
        TextView txtDots = (TextView) findViewById(R.id.txtDots);
        // Start the animation
        animationTimer = new Timer();

        // Runs the first tick at once and then every 1000 ms on the Timer's own thread, which is
        // why the task posts its view update to the UI thread.
        animationTimer.schedule(new DotsAnimationTask(txtDots), 0, 1000);


        //        Set the background image
        mMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        // getDisplayLanguage names the language in the default locale, so a German locale yields
        // "Deutsch", matching LANGUAGE_GERMAN.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(MuseumConstants
                .LANGUAGE_GERMAN)) {
            mMainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.launch_german));
        } else {
            mMainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.launch));
        }

        DataManager.getInstance().getContentFromServer();
    }


    @Subscribe
    public void loadMainActivity(EventBackendInfoHasChanged event) {
        goToMainScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MuseumConstants.LANGUAGE_ACTIVITY_ID:
                if (resultCode == RESULT_OK) {
                    goToMainScreen();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void goToMainScreen() {
        SharedPreferences prefs = getSharedPreferences(DataPrivacyActivity.DATA_PRIVACY, MODE_PRIVATE);
        boolean isAccepted = prefs.getBoolean(DataPrivacyActivity.ACCEPTED, false);
        // Users in China must accept the data privacy terms first
        if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry()) && !isAccepted) {
            goToDataPrivacyActivity();
        } else {
            Intent mainIntent = new Intent(EntryActivity.this, MainActivity.class);
            EntryActivity.this.startActivity(mainIntent);
            // Both exits cancel the timer before finishing, so no dots ticks outlive the screen.
            animationTimer.cancel();
            EntryActivity.this.finish();
        }
    }

    private void goToDataPrivacyActivity() {
        Intent dataIntent = new Intent(EntryActivity.this, DataPrivacyActivity.class);
        EntryActivity.this.startActivity(dataIntent);
        animationTimer.cancel();
        EntryActivity.this.finish();
    }

    @Subscribe
    public void noNetwork(NoNetworkEvent event) {
        // The dots are gone with the loading layout; a retry starts a new timer.
        animationTimer.cancel();
        setContentView(R.layout.network_error_view);
        TextView tryAgain = (TextView) findViewById(R.id.try_again);
        tryAgain.setOnClickListener(view -> {
            if (DataManager.getInstance().getNetworkStatus()) {
                // The retry runs only when the network status check passes; otherwise the tap does
                // nothing. Rerunning onCreate restores the loading layout, starts a new timer and
                // requests content again, while mRegistered skips a second bus registration.
                onCreate(new Bundle());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        animationTimer.cancel();
        mMainLayout.setBackground(null);
        if (mRegistered) {
            MuseumApplication.museumApplicationBus.unregister(this);
            mRegistered = false;
        }
    }

    private class DotsAnimationTask extends TimerTask {

        private final TextView mTxtDotsLoading;
        private StringBuilder loadingAnimationContainer;

        DotsAnimationTask(TextView txtDots) {
            mTxtDotsLoading = txtDots;
            loadingAnimationContainer = new StringBuilder();
        }

        @Override
        public synchronized void run() {
            runOnUiThread(() -> {
                // Cycles the label through "", ".", "..", "..." once per second: when "..." is
                // present, the last three characters are removed, which returns the label to
                // empty.
                if (loadingAnimationContainer.lastIndexOf("...") == -1) {
                    loadingAnimationContainer.append(".");
                } else {
                    loadingAnimationContainer.delete(loadingAnimationContainer.length() - 3,
                            loadingAnimationContainer.length());
                }
                mTxtDotsLoading.setText(loadingAnimationContainer.toString());
            });
        }

        @Override
        public boolean cancel() {
            loadingAnimationContainer = null;
            return super.cancel();
        }
    }

}
