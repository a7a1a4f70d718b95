/*
 * A second account, bob, uploads two stickers as attachments and sends alice a mail whose html
 * refers to them only by cid: sources; alice then opens it on the reading screen. The test plays
 * the page's part: it signals that the document is ready and answers the listInlineImageUrl
 * request with a list built from the recorded setContent script. It then checks that, for each
 * content id, the app hands the page a local file through setInlineImageToLocalUrl that ImageIO
 * can read, and that the remote-images control stays hidden.
 */
package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.ReadingScreenTest.SCRIPTS;
import static org.junit.Assert.assertFalse;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The reading screen downloads the images of the mail itself (their src "cid:" names an inline attachment) for its page. */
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

    /** bob's mail written as other clients write it: its images by src="cid:..." alone, no syno-mc-cid. */
    @Test
    public void inlineImagesAreDownloadedIntoTheirFilesAndHandedToThePage() throws Exception {
        // bob is the sender, so alice receives a mail written by another account.
        server.addAccount("bob", "pw", "bob@localhost");
        List<String> ids = new ArrayList<>(), cids = new ArrayList<>();
        for (int sticker : new int[] {101, 102}) {
            // The upload's data gives the attachment id, which the send call attaches, and the
            // content_id, which the html refers to.
            JsonObject upload = JsonParser.parseString(ComposeSendTest.api(server, "bob", "pw", "api=SYNO.MailClient.Attachment&method=upload_sticker&version=5&id=" + sticker))
                    .getAsJsonObject().getAsJsonObject("data");
            ids.add(upload.get("id").getAsString());
            cids.add(upload.get("content_id").getAsString());
        }
        // The ids are joined with commas, and the body is URL-encoded because its quotes and angle
        // brackets would otherwise break the query string.
        ComposeSendTest.api(server, "bob", "pw", "api=SYNO.MailClient.Draft&method=send&version=3&to=alice@localhost&subject=Smile&attachment=" + String.join(",", ids)
                + "&body=" + URLEncoder.encode("<img src=\"cid:" + cids.get(0) + "\"><img src=\"cid:" + cids.get(1) + "\">", StandardCharsets.UTF_8));
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        ReadingScreenTest.openThread(main, "Smile", "bob");
        // The WebView is searched for under the parent of mail_info, so it is this message's page
        // and not another web view.
        ShadowWebView page = shadowOf(ThreadListScreenTest.find((View) main.findViewById(R.id.mail_info).getParent(), WebView.class));
        ((BaseJavaScriptCallback) page.getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS)).jsOnDocumentReady(page.getLastLoadedUrl());
        // The page's part (listInlineImageUrl): it lists each image by the address that its html gives and, as the mail's own, by its syno-mc-cid (cidOf).
        ThreadListScreenTest.runUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("listInlineImageUrl"));
        // Backslashes are stripped from the recorded script first. The regex captures each img's
        // src and its optional syno-mc-cid; for example, <img src="cid:X"> gives group 1 as cid:X
        // and group 3 as null.
        Matcher img = Pattern.compile("<img src=\"([^\"]*)\"( syno-mc-cid=\"([^\"]*)\")?").matcher(SCRIPTS.stream().filter(js -> js.contains("setContent(")).findFirst().get().replace("\\", ""));
        List<Map<String, Object>> listed = new ArrayList<>();
        while (img.find()) listed.add(img.group(3) == null ? Map.of("src", img.group(1), "is_internal", false) : Map.of("src", img.group(1), "is_internal", true, "cid", img.group(3)));
        // The list goes back as a JSON string to the callback of the last evaluated script, the
        // listInlineImageUrl request.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(listed));
        // The app hands the page its file for each content id: the picture, downloaded; no remote images to load.
        for (String cid : cids) {
            // Each content id is waited for on its own, since the downloads may finish in any
            // order.
            ThreadListScreenTest.runUntil(() -> SCRIPTS.stream().anyMatch(js -> js.contains("setInlineImageToLocalUrl('" + cid + "'")));
            String handed = SCRIPTS.stream().filter(js -> js.contains("setInlineImageToLocalUrl('" + cid + "'")).findFirst().get();
            // The regex keeps what follows the last ',' up to the closing '), and Uri.decode turns
            // it into a file path. ImageIO.read returns null for a file that is not an image, so
            // the assert fails with the script as its message.
            assertNotNull(handed, ImageIO.read(new File(Uri.decode(handed.replace("\\", "").replaceAll(".*','(.*)'\\)$", "$1")))));
        }
        // No remote-images control may show, since every image came from the mail's own
        // attachments.
        assertFalse(main.findViewById(R.id.message_content_load_remote_images).isShown());
    }
}
