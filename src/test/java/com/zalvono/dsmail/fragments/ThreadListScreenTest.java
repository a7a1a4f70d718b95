package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.sylib.ui3.widgets.ReSelectableSpinner;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The mail screen's thread list after a login against the stand-in server. */
@RunWith(StartApp.Runner.class)
public class ThreadListScreenTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ThreadListScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Inbox lists the server's threads by subject and sender; a mail delivered later shows after a refresh. */
    @Test
    public void theInboxListsItsThreadsAndANewMailAfterARefresh() throws Exception {
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        View list = main.findViewById(R.id.rv_thread_list);
        runUntil(() -> StartApp.texts(list).contains("Welcome"));
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).containsAll(List.of("Welcome", "Mail Server")));
        assertEquals(View.GONE, main.findViewById(android.R.id.empty).getVisibility());

        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        ((ThreadListPageFragment) main.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof ThreadListPageFragment).findFirst().get()).resetLoader(); // what a pull to refresh runs
        runUntil(() -> StartApp.texts(list).contains("Lunch?"));
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).containsAll(List.of("Lunch?", "Carol", "Welcome")));
    }

    /** A long press selects that thread alone and a second adds one; the spinner selects and clears all when chosen; Delete moves just the chosen threads, leaves selection mode, and its undo brings them back. */
    @Test
    public void aLongPressSelectsOneThreadAndDeleteActsOnTheChosenOnes() throws Exception {
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        server.deliverMail("\"Dave\" <dave@example.org>", "alice", "Build report", "<p>All green</p>");
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        View list = main.findViewById(R.id.rv_thread_list);
        runUntil(() -> StartApp.texts(list).containsAll(List.of("Lunch?", "Build report", "Welcome")));

        longPress(list, "Lunch?");
        ReSelectableSpinner spinner = find(main.getWindow().getDecorView(), ReSelectableSpinner.class);
        assertEquals("1 selected", ((TextView) spinner.getSelectedView()).getText().toString());
        longPress(list, "Build report");
        assertEquals("2 selected", ((TextView) spinner.getSelectedView()).getText().toString());
        choose(spinner, "Select all");
        assertEquals("3 selected", ((TextView) spinner.getSelectedView()).getText().toString());
        choose(spinner, "Deselect all"); // nothing left selected: selection mode ends
        assertTrue(!spinner.isShown() && !main.findViewById(R.id.action_layout).isShown());

        longPress(list, "Lunch?");
        longPress(list, "Build report");
        ((ActionMenuView) main.findViewById(R.id.action_layout)).getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        runUntil(() -> ReadingActionsTest.inbox("Lunch?") == null && ReadingActionsTest.inbox("Build report") == null);
        assertTrue(ReadingActionsTest.inbox("Lunch?") == null && ReadingActionsTest.inbox("Build report") == null && ReadingActionsTest.inbox("Welcome") != null);
        assertTrue(!main.findViewById(R.id.action_layout).isShown());
        runUntil(() -> withText(main.getWindow().getDecorView(), "Undo") != null);
        withText(main.getWindow().getDecorView(), "Undo").performClick();
        runUntil(() -> ReadingActionsTest.inbox("Lunch?") != null && ReadingActionsTest.inbox("Build report") != null);
        assertTrue(ReadingActionsTest.inbox("Lunch?") != null && ReadingActionsTest.inbox("Build report") != null);
    }

    /** Long-presses the row that shows that text. */
    static void longPress(View list, String text) {
        View row = withText(list, text);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the spinner's list and taps the entry with that text, as a user chooses. */
    static void choose(Spinner spinner, String text) {
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView entries = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < entries.getCount(); i++) {
            if (text.equals(entries.getItemAtPosition(i))) entries.performItemClick(entries.getChildAt(i), i, entries.getItemIdAtPosition(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every row of a list, scrolling it through as a user would. */
    static java.util.Set<String> allRows(androidx.recyclerview.widget.RecyclerView list) {
        java.util.Set<String> texts = new java.util.LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(StartApp.texts(list));
        }
        return texts;
    }

    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper and the background threads run until done, for at most 30 s (a loaded machine is slow). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
