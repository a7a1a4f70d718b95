/*
 * Covers two screens that are opened straight from intents, each on a fresh stub server logged in
 * by setUp and stopped by tearDown. A mailto intent opens the composer: the test plays the editor
 * page's ready report and then checks that the subject and recipient are shown. The settings
 * activity opened as logged in must show the quota usage from the server and its main sections,
 * and not the account section. The editor helper finds the composer's WebView by the JavaScript
 * interface the app registers on it.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The composer screen opened from outside the app. */
@RunWith(StartApp.Runner.class)
public class ComposeScreensTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server on a free port, with one account that the login uses.
        server = MailServer.start(0, Map.of("alice", "secret"));
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMailtoLinkOpensTheComposerWithItsRecipientAndSubject() throws Exception {
        // The %20 in the query is decoded, so the subject shows as "Lunch plans".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.com?subject=Lunch%20plans"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity composer = StartApp.launch(intent);
        // Robolectric runs no page script: play the editor page's part, which reports it is ready.
        WebView editor = editor(composer.getWindow().getDecorView());
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        // Two seconds of main looper time let the composer fill its header after the ready report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> texts = StartApp.texts(composer.getWindow().getDecorView());
        // The recipient shows as a chip named by the address's local part.
        assertTrue(texts.toString(), texts.containsAll(List.of("Lunch plans", "bob")));
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough for every row below the quota row
    public void theSettingsScreenShowsItsSectionsForALoggedInUser() throws Exception {
        Activity settings = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.ARG_IS_LOGIN, true));
        List<String> texts = StartApp.texts(settings.getWindow().getDecorView());
        // The server answers the quota: its row shows the usage.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" of 1 GB used")));
        assertTrue(texts.toString(), texts.containsAll(List.of(settings.getString(R.string.mail),
                settings.getString(R.string.pref_title_new_mail_notification), settings.getString(R.string.mailbox_customization))));
        // The account section shows only while a login error is pending.
        assertFalse(texts.toString(), texts.contains(settings.getString(R.string.pref_title_account)));
    }

    private static WebView editor(View view) {
        // A WebView without the interface is passed over, so only the composer's editor matches;
        // the search is depth first and gives null when nothing matches.
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS) != null) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = editor(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
