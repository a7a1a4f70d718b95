package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylibx.login.model.LoginData;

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
        MailServer server = MailServer.start(0, Map.of("alice", "secret"));
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE)
                    .edit().putBoolean("agreed", true).commit();
            MailWorkEnvironment env = StatusManager.getMailWorkEnvironmentInstance();
            env.setConnection(new ConnectData("127.0.0.1:" + server.port(), false));
            ok(env.generateFetchWebApiWork());
            ok(env.generateLoginWork(new LoginData("127.0.0.1:" + server.port(), "alice", false, false, "secret", null, null, null)));
            App.getInstance().getTopManagerComponent().loginManager().login();

            File kept = new File(Common.getMessageFilesDir(App.getInstance(), 1L), "body.html");
            kept.getParentFile().mkdirs();
            Files.writeString(kept.toPath(), "<p>cached</p>");
            FragmentActivity activity = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                    DisplayPreferenceActivity.class).putExtra("fragment_type", "cache_management"));
            Preference clear = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("PrefsFragment"))
                    .findPreference("clear_cache");
            clear.performClick();
            long end = System.currentTimeMillis() + 30_000;
            while (kept.exists()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Formatter.formatFileSize(activity, 0), String.valueOf(clear.getSummary()));
        } finally {
            server.stop();
        }
    }

    private static void ok(AbstractWork<?> work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
    }
}
