package com.zalvono.dsmail.model.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.SubscribeMessageInfo;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The mail browser pages in assets/mailbrowser that the app's WebViews load and script. */
@RunWith(StartApp.Runner.class)
public class MailBrowserPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyPageTheAppLoadsIsShippedWithTheFunctionsTheAppCalls() throws IOException {
        String script = asset("mailbrowser/mailbrowser.js");
        for (JavascriptHandler.API api : JavascriptHandler.API.values()) {
            assertTrue(api.getCommand(), script.contains(" " + api.getCommand() + ": function ("));
        }
        assertTrue(script.contains("root.parseDateByText = function (text)"));
        WebView webView = new WebView(context);
        WebViewController[] controllers = {WebViewController.generateInstanceForViewer(context, webView),
                WebViewController.generateInstanceForEditor(context, webView),
                WebViewController.generateInstanceForQuickCompose(context, webView),
                WebViewController.generateInstanceForPrinter(context, webView)};
        for (WebViewController controller : controllers) {
            controller.setMessage(null, null);
            assertPageRunsTheScript(shadowOf(webView).getLastLoadedUrl());
        }
        assertPageRunsTheScript(TextDateParser.URL);
    }

    @Test
    public void sharedMailboxInvitationIsFilledFromItsTemplate() {
        SubscribeMessageInfo info = new SubscribeMessageInfo(context, Jsoup.parse(
                "<div type=\"syno-sharedmailbox-notification-letter\" mailbox_path=\"INBOX.team\""
                        + " mailbox_name=\"Team\" owner=\"Bob &lt;b@x&gt;\" permission=\"mailbox_admin\"></div>")
                .selectFirst("div"));
        String page = info.generateSubscribePage();
        assertTrue(page, page.contains(context.getString(R.string.str_shared_mailbox_invitation)));
        assertTrue(page, page.contains(context.getString(R.string.owner)) && page.contains("Bob &lt;b@x&gt;"));
        assertTrue(page, page.contains("Team") && !page.contains("-string"));
    }

    private void assertPageRunsTheScript(String url) throws IOException {
        String path = Uri.parse(url).getPath().replaceFirst("^/android_asset/", "");
        assertTrue(url, asset(path).contains("<script src=\"mailbrowser.js\"></script>"));
    }

    private String asset(String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
