/*
 * Opens the thread Lunch? through ReadingScreenTest.openThread. It stars the message from the
 * message's popup menu and marks it unread from the reading toolbar, then checks both flags on a
 * fresh fetch of mailbox -1 from the server. toolbar is also used by ReadingArchiveTest and
 * ReadingDeleteTest, and inbox fetches anew on every call, so runUntil polls the server each time.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.message.MessagePreview;
import com.zalvono.dsmail.model.data.thread.MessageThread;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.thread.ThreadListFetchWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Star from the message menu and mark unread from the toolbar of the reading screen reach the server. */
@RunWith(com.zalvono.dsmail.StartApp.Runner.class)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class ReadingActionsTest {
    /**
     * One server per test instance, with the account alice that the app logs in with.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * Declares throws Exception only because the field initializer can throw a checked exception.
     */
    public ReadingActionsTest() throws Exception {
    }

    @After
    public void tearDown() {
        // Stops this test's server so it does not outlive the test.
        server.stop();
    }

    @Test
    public void starAndMarkUnreadReachTheServer() throws Exception {
        FragmentActivity main = ReadingScreenTest.openThread(server, "Lunch?");
        // Read is checked first, so the unread check later proves that the toolbar action changed
        // it.
        ThreadListScreenTest.runUntil(() -> inbox("Lunch?").isRead()); // opening the thread reads it
        assertTrue(inbox("Lunch?").isRead());

        ReadingReplyTest.shown(main.getWindow().getDecorView(), R.id.iv_more_action).performClick();
        ReadingReplyTest.choose(R.id.menu_item_star);
        // performIdentifierAction runs the unread item directly, without opening the toolbar's
        // overflow.
        toolbar(main.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.menu_item_unread, 0);

        // Both changes reach the server asynchronously, so the test polls until both have taken
        // effect.
        ThreadListScreenTest.runUntil(() -> inbox("Lunch?").isStarred() && !inbox("Lunch?").isRead());
        assertTrue(inbox("Lunch?").isStarred());
        assertTrue(!inbox("Lunch?").isRead());
    }

    /** The reading screen's toolbar: the one holding the thread actions. */
    static Toolbar toolbar(View root) {
        // Searches depth-first and returns the first Toolbar whose menu has the archive item,
        // which tells it apart from other toolbars on screen. Returns null if none is found.
        if (root instanceof Toolbar && ((Toolbar) root).getMenu().findItem(R.id.menu_item_archive) != null) return (Toolbar) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The server's Inbox message with that subject, as the app fetches it. */
    static MessagePreview inbox(String subject) {
        // Builds and runs a new fetch each call, so the result reflects the server rather than an
        // earlier result.
        ThreadListFetchWork fetch = ThreadListFetchWork.Companion.generateForFirstTime(StatusManager.getMailWorkEnvironmentInstance(), DataSourceInfo.generateByMailbox(-1));
        fetch.doWork();
        for (MessageThread t : fetch.getResultThreadList()) {
            // Only each thread's first preview is compared and returned. Null means no thread with
            // that subject is in the mailbox.
            if (subject.equals(t.getMessagePreviewList().get(0).getSubject())) return t.getMessagePreviewList().get(0);
        }
        return null;
    }
}
