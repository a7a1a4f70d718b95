package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

/** Tapping a thread of the list opens it for reading. */
@RunWith(StartApp.Runner.class)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class ReadingScreenTest {
    public static final List<String> SCRIPTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Robolectric's WebView, keeping every script the app runs in the page, not only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ReadingScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the thread with that subject in the main screen's list, as a finger does, and waits until its message from that sender shows. */
    public static void openThread(FragmentActivity main, String subject, String sender) throws InterruptedException {
        View screen = main.getWindow().getDecorView();
        ThreadListScreenTest.runUntil(() -> StartApp.texts(screen).contains(subject));
        View row = ThreadListScreenTest.withText(main.findViewById(R.id.rv_thread_list), subject);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        ThreadListScreenTest.tap(row);
        ThreadListScreenTest.runUntil(() -> main.findViewById(R.id.mail_info) != null && StartApp.texts(main.findViewById(R.id.mail_info)).contains(sender));
    }

    /** Logs in, opens the mail screen and the thread with that subject from Carol, and waits until its page is ready and its message menu shows. */
    public static FragmentActivity openThread(MailServer server, String subject, com.zalvono.sylib.syapi.webapi.work.AbstractWork<?>... afterLogin) throws Exception {
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", subject, "<p>Meet at noon by the lake</p>");
        StartApp.logInWithHistory(server);
        for (com.zalvono.sylib.syapi.webapi.work.AbstractWork<?> work : afterLogin) {
            work.doWork();
        }
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        openThread(main, subject, "Carol");
        ShadowWebView page = shadowOf(ThreadListScreenTest.find((View) main.findViewById(R.id.mail_info).getParent(), WebView.class));
        ((BaseJavaScriptCallback) page.getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS)).jsOnDocumentReady(page.getLastLoadedUrl());
        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(main.getWindow().getDecorView(), R.id.iv_more_action) != null);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** What each message page does once loaded: it reports ready through the app's JavaScript handler, and the opened message's content shows. */
    public static void pagesReady(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS) != null) {
            ShadowWebView page = shadowOf((WebView) view);
            ((BaseJavaScriptCallback) page.getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS)).jsOnDocumentReady(page.getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pagesReady(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Contrast of that action's icon against its toolbar's fill. */
    public static double onBar(Toolbar bar, int itemId) {
        return ColorUtils.calculateContrast(bar.getMenu().findItem(itemId).getIconTintList().getDefaultColor(), ((ColorDrawable) bar.getBackground()).getColor());
    }

    /** The message screen shows subject and sender with the sender's avatar and its toolbar actions, once its page is ready hands the body to the WebView, and its details give the sender's address. */
    @Test
    public void tappingAThreadShowsItsSubjectSenderAndBody() throws Exception {
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>Meet at noon by the lake</p>");
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        openThread(main, "Lunch?", "Carol");
        View message = main.findViewById(R.id.mail_info).getRootView();
        assertTrue(StartApp.texts(message).toString(), StartApp.texts(message).containsAll(List.of("Lunch?", "Carol")));
        View avatar = message.findViewById(R.id.cvp_name); // the sender's, filling its place
        assertTrue(avatar.getWidth() > 0 && avatar.getWidth() == avatar.findViewById(R.id.iv_photo).getWidth());
        Toolbar bar = (Toolbar) message.findViewById(R.id.menu_item_archive).getParent().getParent(); // the first action shown on the bar
        assertTrue(onBar(bar, R.id.menu_item_archive) >= 3);

        ShadowWebView page = shadowOf(ThreadListScreenTest.find((View) main.findViewById(R.id.mail_info).getParent(), WebView.class));
        // What the viewer page does once loaded: it reports ready through the app's JavaScript handler.
        ((BaseJavaScriptCallback) page.getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS)).jsOnDocumentReady(page.getLastLoadedUrl());
        ThreadListScreenTest.runUntil(() -> SCRIPTS.stream().anyMatch(js -> js.contains("initViewer")));
        assertTrue(SCRIPTS.toString(), SCRIPTS.contains("javascript:AndroidEditorWrapper.setContent('<p>Meet at noon by the lake<\\/p>','true')"));

        // Details: the sender's name, and its address on the line below.
        ThreadListScreenTest.tap(message.findViewById(R.id.tv_show));
        android.widget.TextView address = message.findViewById(R.id.tv_from_addr);
        assertTrue(address.isShown() && "<carol@example.org>".contentEquals(address.getText()));
    }
}
