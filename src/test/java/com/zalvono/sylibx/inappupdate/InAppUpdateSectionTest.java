/*
 * Starts an UpdateServer, points the app's APK_INFO_URL meta-data at it, and publishes the build's
 * resources package twice: first under the installed versionCode, then under versionCode+1. Each
 * time, updateRowShows opens the settings from the login portal and waits for the update row's
 * summary, "not available" and then "available". Clicking the row downloads the package into the
 * cache. The test waits for a notification and compares the bytes, then sends the notification's
 * content intent and expects ACTION_INSTALL_PACKAGE for the download's provider Uri.
 */
package com.zalvono.sylibx.inappupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.fragments.ThreadListScreenTest;
import com.zalvono.stub.updateserver.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The update section of the settings, opened from the app's start (the login portal's settings
 * button), with the app's update address pointed at the stand-in update server.
 */
@RunWith(StartApp.Runner.class)
public class InAppUpdateSectionTest {

    @Test
    public void theSectionSaysNoUpdateForTheAppsOwnVersionAndDownloadsANewerOneThatItsNotificationInstalls() throws Exception {
        App app = App.getInstance();
        // A path relative to the working directory; the build must have produced this file before
        // the test runs.
        Path apk = Path.of("target/resources.ap_"); // the app's package as the build makes it
        PackageInfo current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Publishing this same code must give "not available"; one more must give "available".
        int installed = current.versionCode;
        UpdateServer server = UpdateServer.start("127.0.0.1", 0);
        try {
            StartApp.putMetaData("com.zalvono.sylibx.inappupdate.APK_INFO_URL", server.infoUrl());
            server.publish(apk, installed, 24);
            updateRowShows(app.getString(R.string.update_not_available, current.versionName));

            server.publish(apk, installed + 1, 24);
            Preference update = updateRowShows(app.getString(R.string.update_available, installed + 1));
            update.performClick();
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // Waits until any notification is posted; the downloaded file is read only after that.
            ThreadListScreenTest.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            // For example, installed 5 gives cache/apk/resources-6.apk.
            File downloaded = new File(app.getCacheDir(), "apk/resources-" + (installed + 1) + ".apk");
            assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(downloaded.toPath()));

            // Sends the first notification's content intent, as a tap on it would.
            shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            // The install activity is started from the settings activity that owns the preference,
            // so that activity's shadow is queried.
            Intent install = shadowOf((Activity) update.getContext()).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            // The download is shared as cache/apk/<name> under the app's file provider, not as a
            // file path.
            assertEquals(Uri.parse("content://com.zalvono.dsmail.fileprovider/cache/apk/" + downloaded.getName()), install.getData());
        } finally {
            server.stop();
        }
    }

    /** Opens the settings from the login portal and waits for the update row to show the summary. */
    private static Preference updateRowShows(String summary) throws Exception {
        // Written with commit(), so the value is stored before the start activity is launched.
        App.getInstance().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        // The start activity launches the portal, which is then taken as the next started
        // activity.
        StartApp.launch(StartApp.startIntent());
        Activity portal = StartApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        portal.findViewById(R.id.login_setting).performClick();
        FragmentActivity settings = (FragmentActivity) StartApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("PrefsFragment");
        ThreadListScreenTest.runUntil(() -> StartApp.texts(prefs.getListView()).contains(summary));
        // The row texts are the failure message, so a wrong summary shows what was listed.
        assertTrue(StartApp.texts(prefs.getListView()).toString(), StartApp.texts(prefs.getListView()).contains(summary));
        // The update row is looked up by its key, "in_app_update".
        return prefs.findPreference("in_app_update");
    }
}
