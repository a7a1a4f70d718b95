/*
 * Opens the composer from a mailto intent on a stub server, after running the two works that load
 * the server's AI setting and the user's AI permission. Robolectric's WebView runs no page script,
 * so the test reports the editor page as ready itself. runUntil answers each JavaScript evaluation
 * the app makes with a canned reply chosen by the script's text. The test then clicks the AI
 * button, picks the grammar check, waits for the corrected text in the editor's scripts and
 * applies it, and expects the writer to close. The editor and answered fields are shared between
 * the test and runUntil.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.work.MailClientSettingWork;
import com.zalvono.dsmail.model.work.ai.AICheckPermissionWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The AI writer reached from the composer's AI button, on a server that offers AI. */
@RunWith(StartApp.Runner.class)
public class ComposeAiWriterTest {
    private MailServer server;
    private WebView editor;
    /**
     * The last evaluation callback that was answered, so that each callback gets exactly one
     * reply.
     */
    private ValueCallback<String> answered;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        StartApp.online();
        // The returned work environment is the one the two works below run against.
        MailWorkEnvironment env = StartApp.logIn(server);
        // What the app learns after a login: the server's AI setting, and the user's AI permission.
        ok(new MailClientSettingWork(env));
        ok(new AICheckPermissionWork(env));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fixGrammarPutsTheServersCorrectionIntoTheMail() throws Exception {
        // Setting the package keeps the mailto intent inside this app, so it resolves to the app's
        // own composer.
        Activity activity = StartApp.launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@localhost?subject=Fruit"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        editor = activity.findViewById(R.id.webview_content);
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        // Two seconds of main looper time let the work posted after the ready report run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The composer is the first fragment on the activity's fragment manager.
        Fragment composer = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);

        composer.requireView().findViewById(R.id.ai_btn).performClick();
        // The writer is a child fragment of the composer with the tag "", and it is usable once
        // its grammar item is shown.
        runUntil(() -> composer.getChildFragmentManager().findFragmentByTag("") != null
                && withText(composer.getChildFragmentManager().findFragmentByTag("").getView(), activity.getString(R.string.ai_check_grammar)) != null);
        View writer = composer.getChildFragmentManager().findFragmentByTag("").requireView();
        View item = withText(writer, activity.getString(R.string.ai_check_grammar));
        (item.hasOnClickListeners() ? item : (View) item.getParent()).performClick();
        // The suggestion is previewed in the editor.
        runUntil(() -> shadowOf(editor).getLastEvaluatedJavascript().contains("an apple"));
        // The apply button is looked up on each poll because it may not exist or be shown until
        // the suggestion has arrived.
        runUntil(() -> writer.findViewById(R.id.use_new_button) != null && writer.findViewById(R.id.use_new_button).isShown());
        writer.findViewById(R.id.use_new_button).performClick();
        // Applying it closes the writer.
        runUntil(() -> composer.getChildFragmentManager().findFragmentByTag("") == null);
    }

    /**
     * Runs the work synchronously on the test thread and fails with the text of its exception when
     * it does not succeed.
     */
    private static void ok(AbstractWork<?> work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
    }

    /** Runs the looper and the background threads until done, playing the editor page's answers to the app's questions. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ValueCallback<String> asked = shadowOf(editor).getLastEvaluatedJavascriptCallback();
            // The shadow keeps returning the last callback until a new evaluation replaces it, so
            // without this check the same callback would be answered again on every poll.
            if (asked != null && asked != answered) {
                answered = asked;
                String script = shadowOf(editor).getLastEvaluatedJavascript();
                // The reply is chosen by the first name found in the script: for example, a script
                // that calls getContent gets a content object, and an unknown script gets "false".
                // The input text holds the grammar mistake whose correction the test waits for as
                // "an apple". Each reply is a JSON value, as evaluateJavascript delivers it, so a
                // text reply is a quoted JSON string.
                asked.onReceiveValue(script.contains("hasValidAIInput") ? "true"
                        : script.contains("initAIModeAndGetInput") ? "\"<div>this is a apple</div>\""
                        : script.contains("getQuoteData") ? "\"\""
                        : script.contains("getContent") ? "{\"originalHtml\":\"\",\"html\":\"<div>this is a apple</div>\",\"text\":\"this is a apple\",\"dataURLImages\":[],\"stickers\":[]}"
                        : "false");
            }
            // Runs 100 ms of main looper time, then sleeps 20 ms of real time so that background
            // threads can go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Searches depth first and returns the first TextView that is shown (it and all its ancestors
     * visible) with exactly this text, or null if none is found.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
