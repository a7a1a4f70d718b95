package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.pgp.PgpKeyManager;
import com.zalvono.dsmail.model.pgp.PgpManagerTest;
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyResponse;
import com.zalvono.dsmail.model.pgp.data.PgpKeyInfo;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.InitialFetchWork;
import com.zalvono.dsmail.net.vos.response.PgpKeyListResponseVo;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Sending from the composer: now, scheduled, the PGP choice that rules scheduling out, and a signed and encrypted mail. */
@RunWith(StartApp.Runner.class)
public class ComposeSendTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        server.addAccount("bob", "pw", "bob@localhost");
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendLandsInTheRecipientsInbox() throws Exception {
        Fragment composer = compose("Lunch plans");
        menu(composer, R.id.action_send);
        runUntil(() -> mailbox("bob", "pw", -1).contains("Lunch plans") && mailbox("alice", "secret", -4).contains("Lunch plans"));
    }

    @Test
    public void scheduleSendKeepsTheMailInTheScheduledMailbox() throws Exception {
        Fragment composer = compose("Monday report");
        menu(composer, R.id.action_schedule_send);
        runUntil(() -> composer.getChildFragmentManager().findFragmentByTag("") != null);
        Fragment picker = composer.getChildFragmentManager().findFragmentByTag("");
        // The first choice (tomorrow morning) is selected when the picker opens.
        menu(picker, R.id.action_done);
        runUntil(() -> mailbox("alice", "secret", -7).contains("Monday report"));
        assertFalse(mailbox("bob", "pw", -1).contains("Monday report"));
    }

    @Test
    public void aMailChosenToBeSignedCannotBeScheduled() throws Exception {
        Fragment composer = compose("Signed");
        menu(composer, R.id.action_mail_encryption);
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1); // "Sign"
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        menu(composer, R.id.action_schedule_send);
        runUntil(() -> ShadowDialog.getLatestDialog() != choice);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(composer.getString(R.string.opengpg_not_support_schedule_send), message.getText().toString());
        assertNull("no schedule picker", composer.getChildFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void aSignedAndEncryptedMailIsReadDecryptedAndVerifiedByItsRecipient() throws Exception {
        char[] pass = "pw".toCharArray();
        String[] alice = PgpManagerTest.armoredKeyPair("Alice <alice@localhost>", pass);
        String[] bob = PgpManagerTest.armoredKeyPair("Bob <bob@localhost>", pass);
        // Each made a key pair elsewhere and uploaded it with the other's public key.
        server.addPgpKeys("alice", alice[0] + alice[1] + bob[0]);
        server.addPgpKeys("bob", bob[0] + bob[1] + alice[0]);
        // What the start fetches after a login: the senders, the server's PGP switch (the PGP row shows
        // when on) and the keys, refreshed from the server.
        InitialFetchWork start = new InitialFetchWork(StatusManager.getMailWorkEnvironmentInstance(), true);
        start.doWork();
        assertTrue(String.valueOf(start.getException()), start.isSuccess());
        assertTrue(StatusManager.getAccountManagerInstance().isServerEnablePgp() && PreferenceUtilities.INSTANCE.getEnablePgp());

        Fragment composer = compose("Secret plans");
        menu(composer, R.id.action_mail_encryption);
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0); // "Encrypt"
        choice.getListView().performItemClick(null, 1, 1); // "Sign"
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric's AlertDialog inflates a dialog's layout with the application's context: give it the app's theme.
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme);
        menu(composer, R.id.action_send);
        runUntil(() -> ShadowDialog.getLatestDialog() != choice); // only the text is encrypted: continue
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.syet_password) != null);
        Dialog passphrase = ShadowDialog.getLatestDialog();
        ((TextView) passphrase.findViewById(R.id.syet_password)).setText("pw");
        passphrase.findViewById(android.R.id.button1).performClick();
        runUntil(() -> mailbox("bob", "pw", -1).contains("Secret plans"));

        // Bob reads it with his keys from the server, as his reading screen decrypts and verifies.
        String sid = sid("bob", "pw");
        String keys = get("api=SYNO.MailClient.PGPKey&method=list&version=1&_sid=" + sid);
        List<PgpKeyInfo> bobKeys = new ArrayList<>();
        new Gson().fromJson(keys, PgpKeyListResponseVo.class).getKeys().forEach(vo -> bobKeys.add(new PgpKeyInfo(vo)));
        new PgpKeyManager(RuntimeEnvironment.getApplication()).setKeys(bobKeys);
        long id = 0;
        for (JsonElement thread : JsonParser.parseString(mailbox("bob", "pw", -1)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("thread")) {
            for (JsonElement m : thread.getAsJsonObject().getAsJsonArray("message")) {
                id = "Secret plans".equals(m.getAsJsonObject().get("subject").getAsString()) ? m.getAsJsonObject().get("id").getAsLong() : id;
            }
        }
        String body = JsonParser.parseString(get("api=SYNO.MailClient.Message&method=get&version=8&id=[" + id + "]&_sid=" + sid))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("message").get(0).getAsJsonObject()
                .getAsJsonObject("body").get("plain").getAsString();
        assertFalse(body, body.contains("See you"));
        PgpDecryptVerifyResponse read = PgpManagerTest.decryptVerify(PgpManagerTest.manager(RuntimeEnvironment.getApplication()), body, pass);
        assertTrue(read.isDecryptionSuccess());
        assertTrue("signature verified", read.isVerifyingSuccess());
        assertTrue(read.getDecryptedText(), read.getDecryptedText().contains("See you"));
    }

    private static void menu(Fragment screen, int item) {
        ((Toolbar) screen.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private WebView editor;
    private ValueCallback<String> answered;

    /** Opens the composer to bob with the subject, with the editor page ready. */
    private Fragment compose(String subject) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@localhost?subject=" + Uri.encode(subject)))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = StartApp.launch(intent);
        // Robolectric runs no page script: play the editor page's part, which reports it is ready.
        editor = activity.findViewById(R.id.webview_content);
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        idle();
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** The thread list of a mailbox, read from the server over its web API apart from the app. */
    private String mailbox(String account, String password, int mailboxId) {
        try {
            String sid = sid(account, password);
            String condition = URLEncoder.encode("[{\"name\":\"mailbox\",\"value\":" + mailboxId + "}]", StandardCharsets.UTF_8);
            return get("api=SYNO.MailClient.Thread&method=list&version=8&condition=" + condition + "&_sid=" + sid);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String sid(String account, String password) throws Exception {
        return get("api=SYNO.API.Auth&method=login&version=3&account=" + account + "&passwd=" + password).replaceAll("(?s).*\"sid\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    }

    private String get(String query) throws Exception {
        try (var in = new URL(server.baseUrl() + "webapi/entry.cgi?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the looper and the background threads until done; plays the editor page's answer to each content request. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ValueCallback<String> asked = shadowOf(editor).getLastEvaluatedJavascriptCallback();
            if (asked != null && asked != answered) { // the content asked for, or "false" to the link-attachment questions
                answered = asked;
                asked.onReceiveValue(!shadowOf(editor).getLastEvaluatedJavascript().contains("getContent") ? "false"
                        : "{\"originalHtml\":\"<div>See you</div>\",\"html\":\"<div>See you</div>\",\"text\":\"See you\",\"dataURLImages\":[],\"stickers\":[]}");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
