package com.zalvono.dsmail.model.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.attachment.AttachmentManager;
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent;
import com.zalvono.dsmail.model.composer.ComposeHelper;
import com.zalvono.dsmail.model.data.SubscribeMessageInfo;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.providers.SignatureUtils;
import com.zalvono.dsmail.util.time.DateUtilities;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The editor: HTML of the quick composer kept with jsoup, dates found in text by TextDateParser, and
 * the shared-mailbox invitation page filled from its template.
 */
@RunWith(StartApp.Runner.class)
public class EditorTest {

    @Test
    public void jsoupComposerFillsQuotesSignatureAndText() {
        JsoupController controller = new JsoupController();
        controller.applyMessage(new MessageBody.DisplayData(
                "<p>Hi</p><blockquote syno-mc-blockquote=\"0\"></blockquote>"
                        + "<blockquote syno-mc-blockquote=\"1\"></blockquote>"
                        + "<div syno-mc-class=\"syno-mc-signature\"></div>",
                List.of("<div>&nbsp;</div>", "<blockquote><div>old text</div></blockquote>"), false));
        controller.setSignature(new SignatureUtils.SignatureInfo("A & B\nC", true));
        controller.prependText("Thanks\nBob");

        AtomicReference<String> json = new AtomicReference<>();
        controller.getContent(json::set, Map.of());
        Map<?, ?> content = new Gson().fromJson(json.get(), Map.class);
        String html = ((String) content.get("html")).replaceAll("\\s+", "");
        assertTrue(html, html.startsWith("Thanks<br>Bob"));
        assertTrue(html, html.contains("A&amp;B<br>C"));
        assertFalse(html, html.contains("syno-mc-blockquote") || html.contains("&nbsp;"));
        assertTrue((String) content.get("text"), ((String) content.get("text")).contains("> old text"));
    }

    @Test
    public void jsoupComposerTextKeepsEachLineOfBodyAndQuote() {
        JsoupController controller = new JsoupController();
        controller.applyMessage(new MessageBody.DisplayData(
                "<blockquote syno-mc-blockquote=\"0\"></blockquote>",
                List.of("<blockquote><div>first</div><div>second</div></blockquote>"), false));
        controller.prependText("line one\nline two");

        AtomicReference<String> json = new AtomicReference<>();
        controller.getContent(json::set, Map.of());
        String text = (String) new Gson().fromJson(json.get(), Map.class).get("text");
        assertEquals("line one\nline two\n> first\n> second", text);
    }

    @Test
    public void aiModeOnTheJsoupComposerStartsWithEmptyInput() throws Exception {
        // As the quick composer builds its helper on the jsoup editor.
        ComposeHelper helper = new ComposeHelper(new JsoupController(), new AttachmentManager());
        String input = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> helper.initAIModeAndGetInput(cont));
        assertEquals("", input);
    }

    @Test
    public void textDateParserAsksThePageAndReadsItsAnswer() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        AtomicReference<ParseDateResult> result = new AtomicReference<>();
        TextDateParser.INSTANCE.parseDate(webView, "Lunch at Bob's 12:30", r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals("javascript:parseDateByText('Lunch at Bob\\u0027s 12:30')",
                shadowOf(webView).getLastEvaluatedJavascript());

        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"date-start\":\"2026-12-16T12:30:00Z\",\"date-end\":\"bad\",\"is-time-defined\":true}");
        assertFalse(result.get().isAllDay());
        assertEquals(1797424200000L, result.get().getDateStart().getTime());
        assertEquals(null, result.get().getDateEnd());

        // Without a context nothing is parsed: the title loses its prefixes and the event starts this hour.
        AtomicReference<SimpleDateEvent> event = new AtomicReference<>();
        TextDateParser.createDateEvent(null, "Re: Fwd: Lunch", event::set);
        assertEquals("Lunch", event.get().getTitle());
        assertEquals(DateUtilities.INSTANCE.getCurrentDateWithoutMinutes(), event.get().getDateStart());
    }

    @Test
    public void sharedMailboxInvitationIsFilledFromItsTemplate() {
        Context context = RuntimeEnvironment.getApplication();
        SubscribeMessageInfo info = new SubscribeMessageInfo(context, Jsoup.parse(
                "<div type=\"syno-sharedmailbox-notification-letter\" mailbox_path=\"INBOX.team\""
                        + " mailbox_name=\"Team\" owner=\"Bob &lt;b@x&gt;\" permission=\"mailbox_admin\"></div>")
                .selectFirst("div"));
        String page = info.generateSubscribePage();
        assertTrue(page, page.contains(context.getString(R.string.str_shared_mailbox_invitation)));
        assertTrue(page, page.contains(context.getString(R.string.owner)) && page.contains("Bob &lt;b@x&gt;"));
        assertTrue(page, page.contains("Team") && !page.contains("-string"));
    }
}
