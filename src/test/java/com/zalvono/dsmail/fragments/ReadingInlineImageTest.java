package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.ReadingScreenTest.SCRIPTS;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The reading screen downloads an image of the mail itself (its src "cid:" names an inline attachment) for its page. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class ReadingInlineImageTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ReadingInlineImageTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anInlineImageIsDownloadedIntoItsFileAndHandedToThePage() throws Exception {
        server.addAccount("bob", "pw", "bob@localhost");
        JsonObject upload = JsonParser.parseString(ComposeSendTest.api(server, "bob", "pw", "api=SYNO.MailClient.Attachment&method=upload_sticker&version=5&id=101"))
                .getAsJsonObject().getAsJsonObject("data");
        String cid = upload.get("content_id").getAsString();
        ComposeSendTest.api(server, "bob", "pw", "api=SYNO.MailClient.Draft&method=send&version=3&to=alice@localhost&subject=Smile&attachment=" + upload.get("id")
                + "&body=" + URLEncoder.encode("<img src=\"cid:" + cid + "\" syno-mc-cid=\"" + cid + "\">", StandardCharsets.UTF_8));
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        ReadingScreenTest.openThread(main, "Smile", "bob");
        ShadowWebView page = shadowOf(ThreadListScreenTest.find((View) main.findViewById(R.id.mail_info).getParent(), WebView.class));
        ((BaseJavaScriptCallback) page.getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS)).jsOnDocumentReady(page.getLastLoadedUrl());
        // The page's part (listInlineImageUrl): it lists the image by the address that its html gives and by its content id.
        ThreadListScreenTest.runUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("listInlineImageUrl"));
        String html = SCRIPTS.stream().filter(js -> js.contains("setContent(") && js.contains(cid)).findFirst().get().replace("\\", "");
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(List.of(Map.of("src", html.replaceAll(".*src=\"([^\"]*)\".*", "$1"), "is_internal", true, "cid", cid))));
        // The app hands the page its file for that content id: the picture, downloaded.
        ThreadListScreenTest.runUntil(() -> SCRIPTS.stream().anyMatch(js -> js.contains("setInlineImageToLocalUrl('" + cid + "'")));
        String handed = SCRIPTS.stream().filter(js -> js.contains("setInlineImageToLocalUrl('" + cid + "'")).findFirst().get();
        assertNotNull(handed, ImageIO.read(new File(Uri.decode(handed.replace("\\", "").replaceAll(".*','(.*)'\\)$", "$1")))));
    }
}
