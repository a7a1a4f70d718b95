package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertFalse;

import android.app.Instrumentation;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.sync.CancelScheduleSendAction;
import com.zalvono.dsmail.providers.thread.ThreadUtils;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * The full message window (see LoadFullMessageTest) when its message's scheduled send is
 * cancelled. A class of its own: the app keeps its first login's managers in static fields, so a
 * second test of a class that logs in finds no mail in its list.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class FullMessageScheduleCancelTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public FullMessageScheduleCancelTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Cancelled while the app is in the background (its state saved), the window closes: it is gone once the app is back. */
    @Test
    public void aCancelInTheBackgroundClosesTheWindow() throws Exception {
        FragmentActivity main = ReadingScreenTest.openThread(server, "Lunch?");
        ReadingReplyTest.shown(main.getWindow().getDecorView(), R.id.iv_more_action).performClick();
        ReadingReplyTest.choose(R.id.menu_item_load_full);
        SingleMessageViewFragment full = ThreadListScreenTest.fragment(main.getSupportFragmentManager(), SingleMessageViewFragment.class);
        MessageThreadPreview thread = null;
        for (MessageThreadPreview t : ThreadUtils.INSTANCE.queryMessageThreadPreviewListByDataSource(main, DataSourceInfo.generateByMailbox(-1))) {
            if ("Lunch?".equals(t.getSubject())) thread = t;
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnSaveInstanceState(main, new Bundle());
        instrumentation.callActivityOnStop(main);
        full.getDataSetManager().handleDataChangeEventForUiCache( // as the cancel's sync action announces it
                CancelScheduleSendAction.generateInstance(thread.getMessageList().get(0).getId(), thread.getId()).getDataChangedEvent());
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        ThreadListScreenTest.runUntil(() -> !full.isAdded());
        assertFalse("the window is still there", full.isAdded());
    }
}
