/*
 * Schedules a mail to bob through the server's web API for three days on, then logs in as alice,
 * opens the drawer's scheduled category and that mail's thread, and taps Cancel on the thread's
 * banner. The test passes once the server's mailbox -3 lists the subject and mailbox -7 does not.
 * Each test builds its own instance, so each gets a fresh server, which tearDown stops.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;

/** A scheduled mail on the reading screen: its banner's Cancel moves it back to Drafts. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleSendBannerTest {
    /**
     * Built with the instance, before the constructor body runs, so each test method gets its own
     * server with the single account alice.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ScheduleSendBannerTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cancellingFromTheBannerMovesTheScheduledMailBackToDrafts() throws Exception {
        server.addAccount("bob", "pw", "bob@localhost");
        // Epoch seconds three days ahead, far enough that the mail is still waiting to go out for
        // the whole test.
        long threeDaysOn = Instant.now().plus(Duration.ofDays(3)).getEpochSecond();
        // The recipients go as a JSON array and the body as HTML, both URI-encoded so their
        // brackets, quotes and tags survive the query string.
        ComposeSendTest.api(server, "alice", "secret", "api=SYNO.MailClient.Draft&method=send&version=3&to=" + Uri.encode("[\"bob@localhost\"]")
                + "&subject=Monday%20report&body=" + Uri.encode("<p>Figures</p>") + "&schedule_time=" + threeDaysOn);
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
        RecyclerView drawer = main.findViewById(R.id.rv_slidemenu);
        // Waits for more than four drawer entries, so the scheduled category is listed before
        // choose looks for its name.
        ThreadListScreenTest.runUntil(() -> drawer.getAdapter().getItemCount() > 4);
        MailDrawerScreenTest.choose(drawer, main.getString(R.string.category_schedule));
        // alice sent this mail herself, so the header is awaited with "Me" as the sender.
        ReadingScreenTest.openThread(main, "Monday report", "Me");
        // Reports every message page in the window ready, as a loaded page does, before the banner
        // is awaited.
        ReadingScreenTest.pagesReady(main.getWindow().getDecorView());

        View banner = main.findViewById(R.id.schedule_send_banner);
        ThreadListScreenTest.runUntil(banner::isShown);
        StartApp.writePng(main.getWindow().getDecorView(), new File("target/start/scheduled-mail.png"));
        TextView cancel = banner.findViewById(R.id.action_button);
        assertEquals(main.getString(R.string.action_schedule_send_cancel), cancel.getText().toString());
        cancel.performClick();
        // runUntil gives up after 30 s without failing, so the assertion below is what fails if
        // the mail never reaches mailbox -3.
        ThreadListScreenTest.runUntil(() -> ComposeSendTest.mailbox(server, "alice", "secret", -3).contains("Monday report"));
        assertTrue(ComposeSendTest.mailbox(server, "alice", "secret", -3).contains("Monday report"));
        // The cancelled mail must not be left in mailbox -7 as well.
        assertFalse(ComposeSendTest.mailbox(server, "alice", "secret", -7).contains("Monday report"));
    }
}
