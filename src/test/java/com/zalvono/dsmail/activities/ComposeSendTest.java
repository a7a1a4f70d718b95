/*
 * Sends mail from the composer against a stub server that has a second account, bob, and checks
 * the result by querying the server's web API over HTTP, apart from the app. The five tests cover
 * sending now, picking attachments and removing one, scheduling for a chosen time, the signing
 * choice that blocks scheduling, and a signed and encrypted mail that bob logs in, decrypts and
 * verifies. compose opens the composer and reports its editor page as ready. runUntil runs the
 * looper and answers the editor's content requests, with the editor and answered fields shared
 * between them. The static mailbox, storedMessage and api helpers are public, for use by other
 * tests.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.fragments.CalendarEventEditTest;
import com.zalvono.dsmail.fragments.ReadingScreenTest;
import com.zalvono.dsmail.fragments.ThreadListScreenTest;
import com.zalvono.dsmail.model.pgp.PgpManagerTest;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.InitialFetchWork;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The composer and sending from it: now, with attachments, scheduled, the PGP choice that rules scheduling out, and a signed and encrypted mail. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeSendTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        // A second account lets a sent mail be delivered inside the stub server and then read back
        // from the recipient's mailbox.
        server.addAccount("bob", "pw", "bob@localhost");
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
        // The next test's App makes its own managers, as a new process does; else StatusManager keeps this App's.
        ReflectionHelpers.setStaticField(StatusManager.class, "sInstance", null);
    }

    @Test
    public void sendLandsInTheRecipientsInbox() throws Exception {
        Fragment composer = compose("Lunch plans");
        View screen = composer.requireView();
        // NATIVE graphics mode on the class lets the view tree be drawn into the image file.
        StartApp.writePng(screen.getRootView(), new File("target/start/composer.png"));
        // The toolbar with Send on top, then the header (To, Cc/Bcc when opened, Subject, each with its label), then the bottom bar.
        View toolbar = screen.findViewById(R.id.toolbar);
        View header = screen.findViewById(R.id.mail_content_header);
        // The tops are y positions in the window, so the check requires the toolbar above the
        // header and the header above the attachment button.
        assertTrue(top(toolbar) < top(header) && top(header) < top(screen.findViewById(R.id.attachment_btn)));
        assertEquals(composer.getString(R.string.action_send), ((TextView) toolbar.findViewById(R.id.action_send)).getText().toString());
        // Texts are collected in view order, so the list fixes the order of the labels and values
        // as well as their presence.
        assertEquals(List.of("To", "bob", "Subject", "Lunch plans"), StartApp.texts(header));
        screen.findViewById(R.id.iv_toggle_cc_bcc).performClick();
        assertEquals(List.of("To", "bob", "Cc", "Bcc", "Subject", "Lunch plans"), StartApp.texts(header));
        // The sticker picker shows only once its button is pressed (in the focused body).
        View stickers = screen.findViewById(R.id.sticker_picker);
        assertEquals(View.GONE, stickers.getVisibility());
        // The sticker button acts on the focused body, so the editor gets focus first.
        editor.requestFocus();
        screen.findViewById(R.id.sticker_btn).performClick();
        assertEquals(View.VISIBLE, stickers.getVisibility());

        toolbar.findViewById(R.id.action_send).performClick();
        // Each mailbox call logs in and lists again, so the condition reads the server's current
        // state on every poll; contains searches the raw JSON text.
        runUntil(() -> mailbox("bob", "pw", -1).contains("Lunch plans") && mailbox("alice", "secret", -4).contains("Lunch plans"));
    }

    @Test
    public void twoPickedFilesAreListedAndOneIsRemovedBeforeSending() throws Exception {
        Fragment composer = compose("Papers");
        Activity activity = composer.requireActivity();
        // Registers a document app for the GET_CONTENT intent, so choosing File has an activity to
        // start.
        ResolveInfo documents = new ResolveInfo(); // the system's file picker
        documents.activityInfo = new ActivityInfo();
        documents.activityInfo.name = "Documents";
        documents.activityInfo.packageName = "com.example.documents";
        documents.activityInfo.applicationInfo = new ApplicationInfo();
        documents.activityInfo.applicationInfo.packageName = "com.example.documents";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), documents);
        composer.requireView().findViewById(R.id.attachment_btn).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Image, File (no camera here)
        idle();
        // The recorded intent is also the key that receiveResult uses to match the result to its
        // request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker must allow several files, since the test answers with two.
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The picker answers with both files as content Uris in the result's ClipData.
        ClipData picked = null;
        for (String name : List.of("agenda.txt", "minutes.txt")) {
            File file = new File(activity.getCacheDir(), name);
            Files.writeString(file.toPath(), "the " + name);
            // Uris come from the app's FileProvider authority, so the app's content resolver can
            // open them.
            Uri uri = FileProvider.getUriForFile(activity, "com.zalvono.dsmail.china.fileprovider", file);
            // The first file creates the ClipData and the second is added as a further item, so
            // the result carries two Uris.
            if (picked == null) {
                picked = ClipData.newUri(activity.getContentResolver(), name, uri);
            } else {
                picked.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivers the result to the activity as the answer to the picker's request.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        RecyclerView list = activity.findViewById(R.id.rv_attachment);
        runUntil(() -> StartApp.texts(list).containsAll(List.of("agenda.txt", "minutes.txt")));
        StartApp.writePng(activity.getWindow().getDecorView(), new File("target/start/composer-attachments.png"));

        View agenda = ThreadListScreenTest.withText(list, "agenda.txt");
        ((View) agenda.getParent()).findViewById(R.id.iv_attachment_action_indicator).performClick();
        idle();
        assertFalse(StartApp.texts(list).contains("agenda.txt"));
        composer.requireView().findViewById(R.id.action_send).performClick();
        runUntil(() -> mailbox("bob", "pw", -1).contains("Papers"));
        // The thread list as the server returns it names the attachments, so only the file that
        // was kept may appear.
        assertTrue(mailbox("bob", "pw", -1).contains("minutes.txt"));
        assertFalse(mailbox("bob", "pw", -1).contains("agenda.txt"));
    }

    @Test
    public void aMailScheduledForAChosenTimeWaitsInTheScheduledMailboxWithThatTime() throws Exception {
        Fragment composer = compose("Monday report");
        composer.requireView().findViewById(R.id.action_schedule_send).performClick();
        // The schedule picker is a child fragment of the composer with the tag "".
        runUntil(() -> composer.getChildFragmentManager().findFragmentByTag("") != null);
        Fragment picker = composer.getChildFragmentManager().findFragmentByTag("");
        RecyclerView times = picker.requireView().findViewById(R.id.recycler_view);
        // The time list is read once all four rows are bound.
        runUntil(() -> times.getChildCount() == 4);
        assertTrue(StartApp.texts(times).toString(), StartApp.texts(times).containsAll(List.of(
                composer.getString(R.string.monday_morning), composer.getString(R.string.custom_date_and_time))));
        StartApp.writePng(picker.requireView().getRootView(), new File("target/start/schedule-picker.png"));

        // A time of the user's own instead of the preselected one: three days ahead at 10:30.
        ThreadListScreenTest.clickable(ThreadListScreenTest.withText(times, composer.getString(R.string.custom_date_and_time))).performClick();
        idle();
        AlertDialog dateAndTime = (AlertDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(3);
        dateAndTime.findViewById(R.id.date_button).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 and LocalDate from 1, so March (3) is passed as 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dateAndTime.findViewById(R.id.time_button).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 24-hour clock, so this sets 10:30 in the morning.
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dateAndTime.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        picker.requireView().findViewById(R.id.action_done).performClick();
        // The test name and scheduleTime make mailbox -7 alice's scheduled mailbox; the mail waits
        // there.
        runUntil(() -> mailbox("alice", "secret", -7).contains("Monday report"));
        // The server keeps the time in epoch seconds, compared here with 10:30 three days ahead in
        // the system's time zone.
        assertEquals(day.atTime(10, 30).atZone(ZoneId.systemDefault()).toEpochSecond(), scheduleTime("Monday report"));
        // A scheduled mail must not reach the recipient yet.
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
        // A new dialog after the encryption choice is the refusal to schedule.
        runUntil(() -> ShadowDialog.getLatestDialog() != choice);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(composer.getString(R.string.opengpg_not_support_schedule_send), message.getText().toString());
        // No schedule picker fragment may have been added after the refusal.
        assertNull("no schedule picker", composer.getChildFragmentManager().findFragmentByTag(""));
    }

    /** The view's top in the window. */
    private static int top(View view) {
        // getLocationInWindow fills x into [0] and y into [1], and only y is returned.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @Config(shadows = ReadingScreenTest.RecordingWebView.class)
    public void aSignedAndEncryptedMailIsReadDecryptedAndVerifiedByItsRecipient() throws Exception {
        char[] pass = "pw".toCharArray();
        // The code uses index 0 of each pair as the public key and index 1 as the private key;
        // both are protected by the passphrase "pw".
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
        // The PGP row needs both the server's switch and the local preference to be on.
        assertTrue(StatusManager.getAccountManagerInstance().isServerEnablePgp() && PreferenceUtilities.INSTANCE.getEnablePgp());

        Fragment composer = compose("Secret plans");
        menu(composer, R.id.action_mail_encryption);
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0); // "Encrypt"
        // Both list items are checked, so the mail is encrypted and signed.
        choice.getListView().performItemClick(null, 1, 1); // "Sign"
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        menu(composer, R.id.action_send);
        runUntil(() -> ShadowDialog.getLatestDialog() != choice); // only the text is encrypted: continue
        // button1 is the dialog's positive button, which continues with the send.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.syet_password) != null);
        Dialog passphrase = ShadowDialog.getLatestDialog();
        ((TextView) passphrase.findViewById(R.id.syet_password)).setText("pw");
        StartApp.writePng(passphrase.getWindow().getDecorView(), new File("target/start/composer-pgp-passphrase.png"));
        // The passphrase unlocks alice's private key for the signature.
        passphrase.findViewById(android.R.id.button1).performClick();
        runUntil(() -> mailbox("bob", "pw", -1).contains("Secret plans"));

        // Bob logs in through the login form, opens the thread, taps Decrypt and types his passphrase.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null); // what the composer started
        FragmentActivity main = CalendarEventEditTest.logInOnTheLoginForm(server, "bob", "pw");
        View screen = main.getWindow().getDecorView();
        ReadingScreenTest.openThread(main, "Secret plans", "alice");
        ReadingScreenTest.pagesReady(screen);
        ThreadListScreenTest.runUntil(() -> StartApp.texts(screen).contains("Encrypted message Decrypt"));
        main.findViewById(R.id.message_content_action_decrypt).performClick();
        // The decrypt prompt must be a new dialog, not the passphrase dialog left from sending.
        ThreadListScreenTest.runUntil(() -> ShadowDialog.getLatestDialog() != passphrase && ShadowDialog.getLatestDialog().findViewById(R.id.syet_password) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((TextView) prompt.findViewById(R.id.syet_password)).setText("pw");
        prompt.findViewById(android.R.id.button1).performClick();
        // The message page reloads with the decrypted text; it reports ready again, as its script does.
        BooleanSupplier read = () -> { ReadingScreenTest.pagesReady(screen); return StartApp.texts(screen).contains("Decrypted message"); };
        ThreadListScreenTest.runUntil(read);
        StartApp.writePng(screen, new File("target/start/reading-pgp-decrypted.png"));
        assertTrue(StartApp.texts(screen).toString(), StartApp.texts(screen).containsAll(List.of("Decrypted message", "Valid signature from Alice <alice@localhost>")));
        // The decrypted body given to the message page holds the text the editor was answered with
        // when sending.
        assertTrue(ReadingScreenTest.SCRIPTS.stream().anyMatch(js -> js.contains("setContent(") && js.contains("See you")));
    }

    private static void menu(Fragment screen, int item) {
        ((Toolbar) screen.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Set by compose and read by the instance runUntil, so compose must be called first.
     */
    private WebView editor;
    /**
     * Shared across calls of the static runUntil, so each callback is answered once.
     */
    private static ValueCallback<String> answered;

    /** Opens the composer to bob with the subject, with the editor page ready. */
    private Fragment compose(String subject) throws Exception {
        // Uri.encode escapes the subject, for example its spaces, and the composer decodes it
        // back.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@localhost?subject=" + Uri.encode(subject)))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = StartApp.launch(intent);
        // Robolectric runs no page script: play the editor page's part, which reports it is ready.
        editor = activity.findViewById(R.id.webview_content);
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        idle();
        // The composer is the first fragment on the activity's fragment manager.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** The thread list of a mailbox, read from the server over its web API apart from the app. */
    private String mailbox(String account, String password, int mailboxId) {
        return mailbox(server, account, password, mailboxId);
    }

    public static String mailbox(MailServer server, String account, String password, int mailboxId) {
        // The condition is a JSON filter that is URL-encoded for the query; for -1 it filters on
        // mailbox value -1.
        String condition = URLEncoder.encode("[{\"name\":\"mailbox\",\"value\":" + mailboxId + "}]", StandardCharsets.UTF_8);
        return api(server, account, password, "api=SYNO.MailClient.Thread&method=list&version=8&condition=" + condition);
    }

    /** The time that the server keeps alice's scheduled mail with that subject for. */
    private long scheduleTime(String subject) {
        // schedule_time is read as a long number of epoch seconds.
        return storedMessage(server, -7, subject).get("schedule_time").getAsLong();
    }

    /** Alice's message with that subject in the mailbox, as the server stores it (Message get). */
    public static JsonObject storedMessage(MailServer server, int mailboxId, String subject) {
        // Walks data.thread[].message[] and takes the first message whose subject matches, then
        // fetches it in full by id with Message get; if none matches it throws an AssertionError.
        for (JsonElement thread : JsonParser.parseString(mailbox(server, "alice", "secret", mailboxId)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("thread")) {
            for (JsonElement message : thread.getAsJsonObject().getAsJsonArray("message")) {
                if (subject.equals(message.getAsJsonObject().get("subject").getAsString())) {
                    String got = api(server, "alice", "secret", "api=SYNO.MailClient.Message&method=get&version=8&id=[" + message.getAsJsonObject().get("id").getAsLong() + "]");
                    return JsonParser.parseString(got).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("message").get(0).getAsJsonObject();
                }
            }
        }
        throw new AssertionError(subject + " is not in mailbox " + mailboxId);
    }

    /** Answers the web API query as the account, over HTTP apart from the app. */
    public static String api(MailServer server, String account, String password, String query) {
        try {
            // Logs in anew on each call; the regex replaces the whole body with the sid it
            // captures, and if no sid is found replaceAll leaves the body unchanged.
            String sid = get(server, "api=SYNO.API.Auth&method=login&version=3&account=" + account + "&passwd=" + password).replaceAll("(?s).*\"sid\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            return get(server, query + "&_sid=" + sid);
        } catch (Exception e) {
            // Checked exceptions are wrapped in AssertionError, so callers inside lambdas need no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private static String get(MailServer server, String query) throws Exception {
        // try-with-resources closes the stream, and the whole body is read as UTF-8.
        try (var in = new URL(server.baseUrl() + "webapi/entry.cgi?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idle() {
        // Two seconds of main looper time are enough for the posted work in these steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Uses the editor that compose set for the current test.
        runUntil(editor, done);
    }

    /** Runs the looper and the background threads until done; plays the editor page's answer to each content request. */
    public static void runUntil(WebView editor, BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 seconds and then fails with "timed out".
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ValueCallback<String> asked = shadowOf(editor).getLastEvaluatedJavascriptCallback();
            if (asked != null && asked != answered) { // the content asked for, or "false" to the link-attachment questions
                answered = asked;
                // Only getContent gets the content object, whose text is the "See you" that the
                // last test looks for after decryption.
                asked.onReceiveValue(!shadowOf(editor).getLastEvaluatedJavascript().contains("getContent") ? "false"
                        : "{\"originalHtml\":\"<div>See you</div>\",\"html\":\"<div>See you</div>\",\"text\":\"See you\",\"dataURLImages\":[],\"stickers\":[]}");
            }
            // Runs 100 ms of main looper time, then sleeps 20 ms of real time so that background
            // threads can go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
