/*
 * Opens the thread Lunch?, chooses Reply from the message's popup menu and launches the composer
 * intent that this records. The test calls jsOnDocumentReady on the editor and checks the subject,
 * the recipient and the scripts the composer sent to the page. It then sends, waits for the reply
 * in mailbox -4, and checks that no copy of it sits in mailbox -1. choose and shown are static
 * helpers that ReadingActionsTest also uses.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Reply from the reading screen's message menu opens the composer addressed to the sender. */
@RunWith(StartApp.Runner.class)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class ReadingReplyTest {
    /**
     * One server per test instance, stopped in tearDown.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ReadingReplyTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void replyOpensTheComposerToTheSenderWithReAndTheQuotedMailAndIsSentWithoutACopyInTheOwnInbox() throws Exception {
        FragmentActivity main = ReadingScreenTest.openThread(server, "Lunch?");
        // shown returns only a visible more-actions button, so the tap hits the one that the user
        // sees.
        shown(main.getWindow().getDecorView(), R.id.iv_more_action).performClick();
        choose(R.id.menu_item_reply);

        // The reply's intent is only recorded, so the composer is launched from it explicitly.
        Intent started = shadowOf(main).getNextStartedActivity();
        // Clearing the recorded scripts here means the checks below see only what the composer
        // sent.
        ReadingScreenTest.SCRIPTS.clear();
        Activity composer = StartApp.launch(started);
        WebView editor = composer.findViewById(R.id.webview_content);
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        ThreadListScreenTest.runUntil(() -> ReadingScreenTest.SCRIPTS.stream().anyMatch(js -> js.contains("AndroidEditorWrapper.reply(")));
        List<String> texts = StartApp.texts(composer.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Re: Lunch?"));
        assertTrue(texts.toString(), texts.contains("Carol"));
        // The expected string has its slash escaped as <\/p>, which matches how the recorded
        // script writes it.
        assertTrue(ReadingScreenTest.SCRIPTS.toString(), ReadingScreenTest.SCRIPTS.contains("javascript:AndroidEditorWrapper.setContent('<p>Meet at noon by the lake<\\/p>','false')"));
        // The quote header must be HTML-escaped, so the sender's angle brackets appear as &lt; and
        // &gt;.
        assertTrue(ReadingScreenTest.SCRIPTS.toString(), ReadingScreenTest.SCRIPTS.stream().anyMatch(js -> js.startsWith("javascript:AndroidEditorWrapper.reply(") && js.contains("Carol &lt;carol@example.org&gt; wrote:")));

        composer.findViewById(R.id.action_send).performClick();
        // This polling form takes the editor, so the sending step can still be served while the
        // test waits.
        ComposeSendTest.runUntil(editor, () -> ComposeSendTest.mailbox(server, "alice", "secret", -4).contains("Re: Lunch?"));
        String inbox = ComposeSendTest.mailbox(server, "alice", "secret", -1); // its thread, with the reply in Sent (-4)
        // (?s) lets . cross line breaks, and [^}]* keeps the match inside one JSON object, so it
        // matches only a message with subject Re: Lunch? and mailbox_id -1.
        assertFalse(inbox, inbox.matches("(?s).*\"subject\":\"Re: Lunch\\?\"[^}]*\"mailbox_id\":-1,.*"));
    }

    /** Taps the item with that id in the popup menu shown last. */
    static void choose(int id) {
        // The last window view is the most recently added window, here the popup menu that was
        // just shown.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = ThreadListScreenTest.find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // The loop does not stop at the first match, so every item with that id is clicked,
            // and an id not in the menu clicks nothing.
            if (((android.view.MenuItem) list.getItemAtPosition(i)).getItemId() == id) list.performItemClick(null, i, list.getItemIdAtPosition(i));
        }
        // Idling lets the click's posted work run before the caller continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The view with that id that the user sees. */
    static View shown(View root, int id) {
        // Searches depth-first and returns the first view with that id for which isShown is true,
        // which requires every ancestor to be visible too. Returns null if none is found.
        if (root.getId() == id && root.isShown()) return root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
