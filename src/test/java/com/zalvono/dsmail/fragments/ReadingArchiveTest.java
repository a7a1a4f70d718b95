/*
 * Opens the thread Lunch?, runs the reading toolbar's archive item found by
 * ReadingActionsTest.toolbar, and then fetches mailbox lists from the server. It checks that the
 * thread has appeared in mailbox -2 and is gone from -1.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.thread.MessageThread;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.thread.ThreadListFetchWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Archive from the reading screen's toolbar moves the thread to Archived on the server. */
@RunWith(StartApp.Runner.class)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class ReadingArchiveTest {
    /**
     * Each test instance starts its own server, which tearDown stops.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ReadingArchiveTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void archiveMovesTheThreadOutOfTheInbox() throws Exception {
        FragmentActivity main = ReadingScreenTest.openThread(server, "Lunch?");
        ReadingActionsTest.toolbar(main.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.menu_item_archive, 0);
        // The move reaches the server asynchronously, so the test polls mailbox -2 until the
        // thread shows up.
        ThreadListScreenTest.runUntil(() -> thread(-2, "Lunch?") != null);
        assertNotNull(thread(-2, "Lunch?"));
        // Checking -1 as well makes sure the thread was moved rather than copied.
        assertNull(thread(-1, "Lunch?"));
    }

    private static MessageThread thread(int mailbox, String subject) {
        // Runs a fresh fetch of the given mailbox and returns the first thread whose first preview
        // has the subject, or null if none does.
        ThreadListFetchWork fetch = ThreadListFetchWork.Companion.generateForFirstTime(StatusManager.getMailWorkEnvironmentInstance(), DataSourceInfo.generateByMailbox(mailbox));
        fetch.doWork();
        return fetch.getResultThreadList().stream().filter(t -> subject.equals(t.getMessagePreviewList().get(0).getSubject())).findFirst().orElse(null);
    }
}
