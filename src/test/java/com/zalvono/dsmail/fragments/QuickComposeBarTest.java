package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

/** The reading screen's quick compose bar: at the bottom of the screen, it opens on a tap, takes a sticker picked from its picker and sends the reply. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class QuickComposeBarTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public QuickComposeBarTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBarAtTheBottomSendsAReplyWithAPickedSticker() throws Exception {
        FragmentActivity main = ReadingScreenTest.openThread(server, "Lunch?");
        View screen = main.getWindow().getDecorView();
        View bar = ReadingReplyTest.shown(screen, R.id.quick_compose);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertEquals(screen.getHeight(), at[1] + bar.getHeight());

        bar.findViewById(R.id.tv_top).performClick();
        WebView editor = bar.findViewById(R.id.webview_content);
        BaseJavaScriptCallback page = (BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS);
        page.jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        bar.findViewById(R.id.sticker_btn).performClick();
        View picker = ((View) bar.getParent()).findViewById(R.id.vp_sticker);
        ImageView[] sticker = new ImageView[1];
        ThreadListScreenTest.runUntil(() -> (sticker[0] = ThreadListScreenTest.find(picker.findViewById(R.id.recycler_view), ImageView.class)) != null
                && sticker[0].getDrawable() != null);
        assertNotNull(sticker[0].getDrawable());
        StartApp.writePng(screen, new File("target/start/quick-compose-stickers.png"));
        sticker[0].performClick();
        String[] img = ReadingScreenTest.SCRIPTS.stream().filter(js -> js.startsWith("javascript:AndroidEditorWrapper.insertInlineImage("))
                .findFirst().get().replace("\\/", "/").split("'"); // the sticker's id, src, width, height and alignment given to the page

        Method typed = page.getClass().getMethod("onContentChanged", String.class); // what the page reports once the user has typed
        typed.setAccessible(true);
        typed.invoke(page, "true");
        shadowOf(Looper.getMainLooper()).idle();
        bar.findViewById(R.id.iv_send).performClick();
        ValueCallback<?>[] answered = new ValueCallback<?>[1];
        ThreadListScreenTest.runUntil(() -> {
            ValueCallback<String> asked = shadowOf(editor).getLastEvaluatedJavascriptCallback();
            if (asked != null && asked != answered[0]) { // the page's answer (getOriginalHtml) to the reply's content asked for, with the sticker as insertInlineImage made it
                answered[0] = asked;
                asked.onReceiveValue(new Gson().toJson("<div>Sounds good</div><img id=\"" + img[1] + "\" src=\"" + img[3] + "\" width=\""
                        + img[5] + "\" height=\"" + img[7] + "\" style=\"vertical-align: " + img[9] + ";\">"));
            }
            return ComposeSendTest.mailbox(server, "alice", "secret", -4).contains("Re: Lunch?");
        });
        // The server keeps the sticker as an inline attachment of the sent mail, and its html points at its download, not at a path on the device.
        JsonObject sent = ComposeSendTest.storedMessage(server, -4, "Re: Lunch?");
        JsonObject stored = sent.getAsJsonArray("attachment").get(0).getAsJsonObject();
        String html = sent.getAsJsonObject("body").get("html").getAsString();
        assertTrue(stored.get("is_inline").getAsBoolean());
        assertTrue(html, html.contains("method=download&version=1&id=" + stored.get("id") + "\" ") && html.contains("syno-mc-cid=\"" + stored.get("content_id").getAsString() + "\"")
                && !html.contains("/sticker/"));
        assertEquals(html, 1, html.split("alice@localhost", -1).length - 1); // the server's signature for alice, once as the composer's reply has it
    }
}
