/*
 * Sends one mail through the composer and checks the frequent contacts screen against the app's
 * record of used contacts. setUp starts the server with a second account, bob, and logs alice in.
 * The test composes to bob, sends, and waits until the contact manager records a used contact. It
 * then shows the screen as a dialog in a bare activity and expects one row with bob's address;
 * after the reset is confirmed it expects an empty list and an empty record. runUntil answers the
 * editor's script calls through the editor field, so compose must run before it.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The frequent contacts screen lists the addresses mail was sent to; its reset clears the counts. */
@RunWith(StartApp.Runner.class)
public class FrequentUsedContactTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        // bob is the address the mail goes to, and so the one the screen must list.
        server.addAccount("bob", "pw", "bob@localhost");
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSentToAddressIsListedUntilTheReset() throws Exception {
        Fragment composer = compose("bob@localhost", "Lunch plans");
        menu(composer, R.id.action_send);
        // Sending runs in the background; the wait also answers the editor's requests that the
        // send makes.
        runUntil(() -> !App.getInstance().getUserComponent().contactManager().getUsedContact().isEmpty());

        // A plain activity is enough to host the screen, which shows as a dialog fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrequentUsedContactFragment screen = FrequentUsedContactFragment.Companion.newInstance();
        screen.show(host.getSupportFragmentManager(), "frequent");
        idle();
        RecyclerView list = screen.requireView().findViewById(R.id.rv_recipient);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).contains("bob@localhost"));

        menu(screen, R.id.menu_item_reset);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reset asks for confirmation first; the positive button carries it out.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(App.getInstance().getUserComponent().contactManager().getUsedContact().isEmpty());
    }

    private static void menu(Fragment screen, int item) {
        ((Toolbar) screen.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Set by compose and read by runUntil; answered holds the last callback given a reply, so none
     * is answered twice.
     */
    private WebView editor;
    private ValueCallback<String> answered;

    /** Opens the composer to the address with the subject, with the editor page ready. */
    private Fragment compose(String to, String subject) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to + "?subject=" + Uri.encode(subject)))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = StartApp.launch(intent);
        // Robolectric runs no page script: play the editor page's part, which reports it is ready.
        editor = activity.findViewById(R.id.webview_content);
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        idle();
        // The composer screen is taken as the first fragment of the activity.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the looper and the background threads until done; plays the editor page's answer to each content request. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Thirty seconds of wall-clock time, after which the assertion fails the test.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ValueCallback<String> asked = shadowOf(editor).getLastEvaluatedJavascriptCallback();
            if (asked != null && asked != answered) { // the content asked for, or "false" to the link-attachment questions
                answered = asked;
                asked.onReceiveValue(!shadowOf(editor).getLastEvaluatedJavascript().contains("getContent") ? "false"
                        : "{\"originalHtml\":\"<div>See you</div>\",\"html\":\"<div>See you</div>\",\"text\":\"See you\",\"dataURLImages\":[],\"stickers\":[]}");
            }
            // Each pass moves the looper's clock 100 ms and sleeps 20 ms of real time so that
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
