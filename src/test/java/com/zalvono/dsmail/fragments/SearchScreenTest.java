/*
 * Delivers four mails, moves one out of the Inbox, then drives the main screen as a user would: it
 * checks that the compose button covers no row text, searches by a word, by a word that matches
 * nothing, and by the advanced dialog's sender, size and Unread options, reads the search history,
 * and opens the Archive folder from the drawer. Between searches backShowsTheWholeInbox presses
 * back and checks that the Inbox lists its own threads again. openSearch expands the search action
 * from the primary toolbar's menu and returns its SearchView. Every wait goes through runUntil,
 * which polls the main looper.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.message.MessageSetMailboxWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Searching from the thread list's toolbar, by words and then by the advanced options, lists the matching threads; the earlier queries show in the history; back shows the Inbox whole, and the drawer a folder's threads. The compose button covers no text of the Inbox's rows. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as the app draws them, so the toolbar fits what it fits
public class SearchScreenTest {
    /**
     * Built with each test instance, so each test starts against a fresh server with only alice's
     * account.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public SearchScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSearchListsTheMatchingThreads() throws Exception {
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch on Friday", "<p>At noon</p>");
        server.deliverMail("\"Erin\" <erin@example.org>", "alice", "Lunch menu", "<p>Soup</p>");
        server.deliverMail("\"Dave\" <dave@example.org>", "alice", "Build report", "<p>All green</p>");
        // The returned id is what MessageSetMailboxWork takes to move this mail.
        long archived = server.deliverMail("\"Fay\" <fay@example.org>", "alice", "Old news", "<p>Filed</p>");
        StartApp.logInWithHistory(server);
        // Needs the login first, since the work takes its environment from StatusManager; it moves
        // Old news to mailbox -2, so the Inbox keeps the three other mails and Welcome.
        new MessageSetMailboxWork(StatusManager.getMailWorkEnvironmentInstance(), List.of(archived), -2).doWork();
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(R.id.rv_thread_list)).contains("Build report"));
        RecyclerView inbox = main.findViewById(R.id.rv_thread_list);
        // With n items the positions run 0, n-1, 0: the button is checked at rest, scrolled to the
        // end, and back at the top.
        for (int position : new int[] {0, inbox.getAdapter().getItemCount() - 1, 0}) { // at rest, scrolled to the end
            inbox.scrollToPosition(position);
            // Lets the scroll lay out its rows before the button's and the texts' rectangles are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Rect button = new Rect();
            // getGlobalVisibleRect returns false for a view that shows nowhere, so this also
            // asserts that the button is on screen.
            assertTrue(main.findViewById(R.id.fab).getGlobalVisibleRect(button));
            coversNoText(button, inbox);
        }
        assertTrue("tabs below the page and its toolbar", main.findViewById(R.id.root_tab_layout).getTop() >= main.findViewById(R.id.root_view_pager).getBottom());

        SearchView search = openSearch(main);
        // Submitting true runs the search as if the user had pressed enter.
        search.setQuery("Lunch", true);
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(R.id.rv_thread_list)).contains("Lunch on Friday"));
        List<String> found = StartApp.texts(main.findViewById(R.id.rv_thread_list));
        // Carol and Erin are the senders of the two matches; no Welcome shows that the results
        // replaced the Inbox's rows rather than joining them.
        assertTrue(found.toString(), found.containsAll(List.of("Lunch on Friday", "Carol", "Lunch menu", "Erin")) && !found.contains("Build report") && !found.contains("Welcome"));
        backShowsTheWholeInbox(main);

        search = openSearch(main);
        search.setQuery("Zebra", true); // matches nothing: the empty state
        // The list's empty view carries the no-match text.
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(android.R.id.empty)).contains("No results"));
        assertTrue(StartApp.texts(main.findViewById(android.R.id.empty)).toString(), StartApp.texts(main.findViewById(android.R.id.empty)).contains("No results"));
        backShowsTheWholeInbox(main);
        // This search view is kept: the history check below reads it after the advanced search.
        search = openSearch(main);

        // The advanced options: a sender and Unread, from the dialog the toolbar opens.
        ((Toolbar) main.findViewById(R.id.primary_toolbar)).getMenu().performIdentifierAction(R.id.menu_item_advanced_search, 0);
        // Lets the dialog show, so getLatestDialog returns the options rather than an earlier
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The subject field is emptied next, so the search rests on the sender, size and Unread
        // options alone.
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) options.findViewById(R.id.edit_search_subject)).setText("");
        ((TextView) options.findViewById(R.id.edit_search_from)).setText("dave");
        // A size greater than "." is no size: the search runs on the other criteria.
        View sizeOperator = options.findViewById(R.id.image_search_size_operator_more);
        // Scrolls the form until the operator button lies inside the window, where a tap at its
        // centre can land.
        sizeOperator.requestRectangleOnScreen(new Rect(0, 0, sizeOperator.getWidth(), sizeOperator.getHeight()), true);
        ThreadListScreenTest.tap(sizeOperator);
        // The operator choices open in a dialog of their own, so getLatestDialog now returns that
        // one and no longer the options.
        ThreadListScreenTest.tap(ThreadListScreenTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Greater than"));
        TextView operator = options.findViewById(R.id.text_search_size_operator);
        ThreadListScreenTest.runUntil(() -> operator.getText().toString().equals("Greater than")); // the list takes the tap after its pressed state
        assertEquals("Greater than", operator.getText().toString());
        ((TextView) options.findViewById(R.id.edit_search_size)).setText(".");
        View unread = ThreadListScreenTest.withText(options, "Unread"); // below the window at first: the form scrolls to it
        unread.requestRectangleOnScreen(new Rect(0, 0, unread.getWidth(), unread.getHeight()), true);
        ThreadListScreenTest.tap(unread);
        // Confirms that the tap reached the checkbox after the scroll.
        assertTrue(((CheckBox) options.findViewById(R.id.checkbox_search_unread)).isChecked());
        ThreadListScreenTest.tap(options.findViewById(R.id.action_search)); // Search stands on the bar
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(R.id.rv_thread_list)).contains("Build report"));
        found = StartApp.texts(main.findViewById(R.id.rv_thread_list));
        // Dave's mail matches the sender "dave"; Lunch on Friday, from Carol, must have gone.
        assertTrue(found.toString(), found.containsAll(List.of("Build report", "Dave")) && !found.contains("Lunch on Friday"));

        // Tapping the search field and clearing it shows the earlier queries.
        search.findViewById(R.id.search_src_text).requestFocus();
        // Submitting false only clears the field, running no search, so with the field focused the
        // earlier queries are listed.
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> history = StartApp.texts(main.findViewById(R.id.search_history_list));
        // Each earlier word search is listed as "Subject: " followed by its query.
        assertTrue(history.toString(), history.containsAll(List.of("Subject: Lunch", "Subject: Zebra")));

        backShowsTheWholeInbox(main); // then a folder from the drawer shows its threads
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
        // More than four entries means the folder list is loaded before Archive is looked for.
        ThreadListScreenTest.runUntil(() -> ((RecyclerView) main.findViewById(R.id.rv_slidemenu)).getAdapter().getItemCount() > 4);
        MailDrawerScreenTest.choose(main.findViewById(R.id.rv_slidemenu), "Archive");
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(R.id.rv_thread_list)).contains("Old news"));
        found = StartApp.texts(main.findViewById(R.id.rv_thread_list));
        // Fay's mail is the one moved out of the Inbox, and Build report must not show in this
        // folder.
        assertTrue(found.toString(), found.contains("Fay") && !found.contains("Build report"));
    }

    /** The compose button covers no text under root. */
    private static void coversNoText(Rect button, View root) {
        Rect text = new Rect();
        // Only text that is shown and has a visible rectangle counts; a row scrolled off screen
        // returns false and is skipped.
        if (root instanceof TextView && root.isShown() && root.getGlobalVisibleRect(text)) assertTrue(((TextView) root).getText() + " under the compose button", !Rect.intersects(button, text));
        // Descends through every child, so text inside nested rows is checked too.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) coversNoText(button, ((ViewGroup) root).getChildAt(i));
    }

    private static SearchView openSearch(FragmentActivity main) {
        ((Toolbar) main.findViewById(R.id.primary_toolbar)).getMenu().performIdentifierAction(R.id.menu_item_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the idle, once the menu item has expanded, so its action view is the live
        // SearchView.
        return (SearchView) ((Toolbar) main.findViewById(R.id.primary_toolbar)).getMenu().findItem(R.id.menu_item_search).getActionView();
    }

    /** Back leaves the search: the Inbox lists all its threads again, whatever the search found. */
    private static void backShowsTheWholeInbox(FragmentActivity main) throws InterruptedException {
        // Back leaves the search, whether it found threads or none.
        main.onBackPressed();
        // The Inbox's whole content after the move: Old news must stay out, which proves the
        // search's results are gone.
        List<String> all = List.of("Build report", "Lunch menu", "Lunch on Friday", "Welcome");
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(R.id.rv_thread_list)).containsAll(all));
        List<String> inbox = StartApp.texts(main.findViewById(R.id.rv_thread_list));
        assertTrue(inbox.toString(), inbox.containsAll(all) && !inbox.contains("Old news"));
        // The title also returns to the Inbox's name after the search.
        assertEquals("Inbox", ((Toolbar) main.findViewById(R.id.primary_toolbar)).getTitle().toString());
    }
}
