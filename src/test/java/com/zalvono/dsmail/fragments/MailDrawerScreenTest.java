/*
 * Checks the main screen's mail drawer against a local MailServer holding one account. One
 * delivered mail is moved into mailbox -2 before the UI starts. The drawer is then opened and
 * checked for its rows and for the account row's settings button. Choosing Archive and then Trash
 * is checked through the thread list, the toolbar title and the empty view. The server is built in
 * a field initializer and stopped in tearDown, so each test instance owns one server. choose is
 * public and static so other tests can tap a drawer row by its text.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.activities.SettingsActivity;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.message.MessageSetMailboxWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The mail drawer lists mailboxes and labels; choosing one shows its threads; its account row opens Settings. */
@RunWith(StartApp.Runner.class)
public class MailDrawerScreenTest {
    /**
     * Port 0 lets the server bind any free port, and the map holds the one account; its name,
     * alice, is what the drawer's account row later shows.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * The explicit constructor only declares throws Exception, which Java requires when a field
     * initializer such as MailServer.start can throw a checked exception.
     */
    public MailDrawerScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        // Runs after each test, so the next test's fresh server never runs alongside this one.
        server.stop();
    }

    @Test
    public void theDrawerListsTheMailboxesAndChoosingArchiveShowsItsThreads() throws Exception {
        // The returned long is the delivered message's id, which is needed to move that message in
        // the next step.
        long report = server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Quarterly report", "<p>Attached</p>");
        StartApp.logInWithHistory(server);
        // doWork runs synchronously here, so the mail is already out of the inbox before
        // MainActivity loads its first list.
        new MessageSetMailboxWork(StatusManager.getMailWorkEnvironmentInstance(), List.of(report), -2).doWork(); // archived
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        RecyclerView threads = main.findViewById(R.id.rv_thread_list);
        // Waits for the Welcome row as the sign that the list has loaded. Checking for the absent
        // report before that would also pass on a still-empty list.
        ThreadListScreenTest.runUntil(() -> StartApp.texts(threads).contains("Welcome"));
        assertFalse(StartApp.texts(threads).contains("Quarterly report"));

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
        RecyclerView drawer = main.findViewById(R.id.rv_slidemenu);
        // Collecting rows before the adapter holds more than four items could miss mailbox or
        // label rows that load later.
        ThreadListScreenTest.runUntil(() -> drawer.getAdapter().getItemCount() > 4);
        Set<String> rows = ThreadListScreenTest.allRows(drawer);
        // The rows' text is the failure message, so a failure shows which rows were actually
        // found.
        assertTrue(rows.toString(), rows.containsAll(List.of("alice", "Inbox", "Drafts", "Sent", "Junk", "Trash", "Archive", "Mailboxes", "Labels")));

        drawer.scrollToPosition(0); // the account row's settings button, the mail drawer's only way to Settings, shows and opens them
        // Idling the main looper lets the RecyclerView lay out position 0 after the scroll, so
        // withText can find the account row.
        shadowOf(Looper.getMainLooper()).idle();
        // The settings icon is the iv_status view among the siblings of the text showing alice,
        // not a view found by id from the root.
        ImageView settings = ((View) ThreadListScreenTest.withText(drawer, "alice").getParent()).findViewById(R.id.iv_status);
        // A nonzero width and a drawable are required as well as VISIBLE, so a button that is
        // collapsed or has no image fails.
        assertTrue(settings.getVisibility() == View.VISIBLE && settings.getWidth() > 0 && settings.getDrawable() != null);
        // Clearing first makes getNextStartedActivity return the activity that this click starts,
        // not one recorded earlier by launch.
        shadowOf(main).clearNextStartedActivities();
        settings.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        choose(drawer, "Archive");
        // The list is looked up by id on each poll instead of reusing threads, so the check holds
        // even if the view was replaced.
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(R.id.rv_thread_list)).contains("Quarterly report"));
        List<String> shown = StartApp.texts(main.findViewById(R.id.rv_thread_list));
        // Carol present and Welcome absent shows that the list was replaced by Archive's threads
        // rather than added to.
        assertTrue(shown.toString(), shown.contains("Carol") && !shown.contains("Welcome"));
        assertEquals("Archive", ((Toolbar) main.findViewById(R.id.primary_toolbar)).getTitle().toString());

        choose(drawer, "Trash"); // an empty mailbox shows the "No mail" view instead of rows (the view shows without text while the old list is reset)
        // The expected text comes from main.getString, so the check follows whatever string
        // resource the app resolves.
        ThreadListScreenTest.runUntil(() -> main.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE
                && StartApp.texts(main.findViewById(android.R.id.empty)).contains(main.getString(R.string.hint_no_mail)));
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());
        assertTrue(StartApp.texts(main.findViewById(android.R.id.empty)).contains(main.getString(R.string.hint_no_mail)));
        // Confirms that the archived mail does not linger after the switch to the empty mailbox.
        assertFalse(StartApp.texts(main.findViewById(R.id.rv_thread_list)).contains("Quarterly report"));
    }

    /** Scrolls the drawer to the row with that name and taps it. */
    public static void choose(RecyclerView drawer, String name) {
        // RecyclerView binds only the rows it has laid out, so each position is scrolled to and
        // laid out before searching, stopping at the first match. If no row matches, row stays
        // null and the test fails with a NullPointerException below.
        View row = null;
        for (int i = 0; row == null && i < drawer.getAdapter().getItemCount(); i++) {
            drawer.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            row = ThreadListScreenTest.withText(drawer, name);
        }
        // The matched text view is usually not the clickable row, so this climbs to the nearest
        // ancestor with a click listener. If none exists, the climb reaches a parent that is not a
        // View and the cast fails.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
