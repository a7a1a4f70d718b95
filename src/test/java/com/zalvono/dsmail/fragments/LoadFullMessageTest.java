/*
 * Opens a thread, chooses load full from a message's menu and checks the window that opens: it
 * shows the sender Carol under the full-message title, and its back arrow removes it. A screenshot
 * of the window is written under target/start once the message is in it.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

/** Load full message from the message menu: the whole message in a window of its own, under its title, whose back arrow returns to the thread. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReadingScreenTest.RecordingWebView.class)
public class LoadFullMessageTest {
    /**
     * One server per test instance, which tearDown stops.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public LoadFullMessageTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFullMessageShowsUnderItsTitleAndBackReturnsToTheThread() throws Exception {
        FragmentActivity main = ReadingScreenTest.openThread(server, "Lunch?");
        ReadingReplyTest.shown(main.getWindow().getDecorView(), R.id.iv_more_action).performClick();
        ReadingReplyTest.choose(R.id.menu_item_load_full);
        SingleMessageViewFragment full = ThreadListScreenTest.fragment(main.getSupportFragmentManager(), SingleMessageViewFragment.class);
        View window = full.requireDialog().getWindow().getDecorView();
        // The message loads after the window opens; the sender's name shows that it has arrived.
        ThreadListScreenTest.runUntil(() -> StartApp.texts(window).contains("Carol"));
        StartApp.writePng(window, new File("target/start/load-full-message.png"));
        Toolbar toolbar = window.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.title_full_message), toolbar.getTitle().toString());

        // The navigation button is taken as the first ImageButton in the toolbar.
        ThreadListScreenTest.find(toolbar, ImageButton.class).performClick(); // the back arrow
        ThreadListScreenTest.runUntil(() -> !full.isAdded());
        assertFalse(full.isAdded());
        // Back in the thread, its mail info still shows Carol.
        assertTrue(StartApp.texts(ReadingReplyTest.shown(main.getWindow().getDecorView(), R.id.mail_info)).contains("Carol"));
    }
}
