/*
 * Checks the in-app update flow from start to end. An apk file is placed in the cache and its URL
 * is recorded in shared preferences. Once the update manager is registered on an activity, it
 * posts a notification. Firing that notification's intent must start an install activity for
 * result on a content URI of the apk. A package-replaced broadcast must then delete both the file
 * and its stored URL.
 */
package com.zalvono.sylibx.inappupdate.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.runtime.AppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * A downloaded update: the app offers it in a notification, whose broadcast starts the installer on
 * the apk; once the app is replaced, the downloaded apk is cleared.
 */
@RunWith(StartApp.Runner.class)
public class AppUpdateReceiversTest {

    @Test
    public void theDownloadedUpdateIsInstalledFromItsNotificationAndClearedOnceReplaced() throws Exception {
        App app = App.getInstance();
        File apk = new File(app.getCacheDir(), "apk/dsmail-9999.apk"); // as a finished download leaves it
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // commit() writes synchronously, so the stored file URI is in place before the manager
        // below reads the preferences.
        app.getSharedPreferences("in_app_update_apk", Context.MODE_PRIVATE).edit()
                .putString("apk_file_url", Uri.fromFile(apk).toString()).commit();
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUpdateManager(app.getTopManagerComponent().accountManger(), app.getTopManagerComponent().loginManager(), app)
                .register(main, true);
        // Runs the work posted to the main looper so that the notification exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Takes the first posted notification as the update notification; send() fires its
        // PendingIntent as a tap would.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("the installer is given the downloaded apk through the app's file provider",
                Uri.parse("content://com.zalvono.dsmail.fileprovider/cache/apk/dsmail-9999.apk"), install.getData());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences stored = app.getSharedPreferences("in_app_update_apk", Context.MODE_PRIVATE);
        // Polls up to 600 times, 50 ms apart (about 30 s in all), while the URL key remains. If
        // the key never goes, the loop simply ends and the asserts below fail.
        for (int i = 0; i < 600 && stored.contains("apk_file_url"); i++) {
            Thread.sleep(50);
        }
        assertFalse(apk.exists());
        assertNull(stored.getString("apk_file_url", null));
    }
}
