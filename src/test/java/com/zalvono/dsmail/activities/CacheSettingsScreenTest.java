/*
 * Logs in to a local stub mail server and writes a stored mail file where the app keeps message
 * files for message id 1. It then opens the preference activity on its cache management screen and
 * clicks the clear preference. The file is deleted off the test thread, so the test polls for the
 * deletion before it checks that the preference's summary shows a size of zero.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.StartApp;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The cache settings screen (one login in this JVM: the cache manager keeps the first App's files dir). */
@RunWith(StartApp.Runner.class)
public class CacheSettingsScreenTest {

    @Test
    public void clearingTheCacheRemovesTheStoredMailFilesAndShowsTheNewSize() throws Exception {
        // Port 0 lets the system choose a free port, and the map holds the one account the login
        // uses.
        MailServer server = MailServer.start(0, Map.of("alice", "secret"));
        try {
            StartApp.logIn(server);

            File kept = new File(Common.getMessageFilesDir(App.getInstance(), 1L), "body.html");
            // The message files directory may not exist yet for a new login, so it is made before
            // the file is written.
            kept.getParentFile().mkdirs();
            Files.writeString(kept.toPath(), "<p>cached</p>");
            FragmentActivity activity = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                    DisplayPreferenceActivity.class).putExtra("fragment_type", "cache_management"));
            Preference clear = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("PrefsFragment"))
                    .findPreference("clear_cache");
            clear.performClick();
            // The deletion runs on another thread, so the test polls every 50 ms for up to 30
            // seconds and then fails with "timed out".
            long end = System.currentTimeMillis() + 30_000;
            while (kept.exists()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
            // The summary is updated from a message posted after the deletion, so one second of
            // main looper time is run first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // formatFileSize gives the localized text for zero bytes, and String.valueOf turns the
            // CharSequence summary into a String (or "null" if it is unset).
            assertEquals(Formatter.formatFileSize(activity, 0), String.valueOf(clear.getSummary()));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running
            // for the next test.
            server.stop();
        }
    }

}
