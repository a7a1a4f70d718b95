package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.MailClientSettingWork;
import com.zalvono.dsmail.model.work.ai.AICheckPermissionWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The AI tutorial over the first mail read, and the AI summary of the thread open on the reading screen, on a server that offers AI. */
@RunWith(StartApp.Runner.class)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class AiSummaryScreenTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public AiSummaryScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBriefSummaryOfTheThreadIsShown() throws Exception {
        // What the app learns of AI after a login: the server's AI setting and the user's permission.
        FragmentActivity main = ReadingScreenTest.openThread(server, "Lunch?",
                new MailClientSettingWork(StatusManager.getMailWorkEnvironmentInstance()), new AICheckPermissionWork(StatusManager.getMailWorkEnvironmentInstance()));
        // The AI tutorial on top: icon, title, description, then the worded Later and Try it, at a readable width.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View tutorial = windows.get(windows.size() - 1);
        assertEquals(List.of("AI assistant", "Let AI help you write, reply and summarize.", "Later", "Try it"), StartApp.texts(tutorial));
        assertTrue(tutorial.findViewById(R.id.iv_icon).getBottom() <= tutorial.findViewById(R.id.tv_title).getTop());
        assertTrue(tutorial.getWidth() > main.getWindow().getDecorView().getWidth() / 2);
        // Try it closes the tutorial and opens the composer on its AI entry.
        ThreadListScreenTest.withText(tutorial, "Try it").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ComposerFragment.Entry.TryAI, shadowOf(main).getNextStartedActivity().getSerializableExtra("entry_value"));
        assertEquals(1, WindowManagerGlobal.getInstance().getWindowViews().size());

        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(main.getWindow().getDecorView(), R.id.ai_summary_button) != null);
        ReadingReplyTest.shown(main.getWindow().getDecorView(), R.id.ai_summary_button).performClick();
        ReadingReplyTest.choose(R.id.ai_summary_brief_action);

        View screen = main.getWindow().getDecorView();
        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(screen, R.id.regenerate_button) != null || ReadingReplyTest.shown(screen, R.id.detail_summary_web_view) != null);
        // A finger's tap on the summary's title folds it to its preview; a tap on its chevron, in the same row, unfolds it.
        ThreadListScreenTest.tap(ReadingReplyTest.shown(screen, R.id.title_text));
        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(screen, R.id.tv_preview) != null);
        assertNull(ReadingReplyTest.shown(screen, R.id.tv_generated_time));
        // The stand-in's brief summary: who wrote about what, and the gist.
        assertEquals("Carol wrote about \u201cLunch?\u201d. Meet at noon by the lake", ((TextView) ReadingReplyTest.shown(screen, R.id.tv_preview)).getText().toString());
        ThreadListScreenTest.tap(ReadingReplyTest.shown(screen, R.id.chevronButton));
        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(screen, R.id.tv_preview) == null);
        assertNotNull(ReadingReplyTest.shown(screen, R.id.tv_generated_time));
        // The summary's text stands below the caution line, not over the title row (read from the layout's placement: the host's web view keeps no frame).
        View caution = ReadingReplyTest.shown(screen, R.id.ai_content_caution);
        View summary = ReadingReplyTest.shown(screen, R.id.detail_summary_web_view);
        assertTrue(((TextView) caution).getText().length() > 0);
        assertTrue(((ConstraintLayout.LayoutParams) summary.getLayoutParams()).getConstraintWidget().getY() >= caution.getBottom());
        // Regenerate is offered for a failed or outdated summary only.
        assertNull(ReadingReplyTest.shown(screen, R.id.regenerate_button));
        // The summary's menu button shows its image, and a tap opens the menu.
        ImageView more = (ImageView) ReadingReplyTest.shown(screen, R.id.more_button);
        assertNotNull(more.getDrawable());
        ThreadListScreenTest.tap(more);
        windows = WindowManagerGlobal.getInstance().getWindowViews();
        assertEquals(List.of("Copy", "Delete"), StartApp.texts(windows.get(windows.size() - 1)));

        // Deleted, then summarized again with the server gone: the failed summary, folded, shows its state dot in its title row.
        ReadingReplyTest.choose(R.id.ai_summary_delete_action);
        windows = WindowManagerGlobal.getInstance().getWindowViews();
        ThreadListScreenTest.withText(windows.get(windows.size() - 1), "Discard").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(screen, R.id.ai_summary_button) != null);
        ReadingReplyTest.shown(screen, R.id.ai_summary_button).performClick();
        ReadingReplyTest.choose(R.id.ai_summary_brief_action);
        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(screen, R.id.regenerate_button) != null);
        ThreadListScreenTest.tap(ReadingReplyTest.shown(screen, R.id.title_text));
        ThreadListScreenTest.runUntil(() -> ReadingReplyTest.shown(screen, R.id.circle_state) != null);
        ImageView dot = (ImageView) ReadingReplyTest.shown(screen, R.id.circle_state);
        assertNotNull(dot.getDrawable());
        assertEquals(ReadingReplyTest.shown(screen, R.id.summary_title_layout), dot.getParent());
    }
}
