package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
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

    /** The Inbox, named once its mailbox is loaded, lists the server's threads by subject and sender, each row's avatar filling its place and its swipe actions hidden behind it; a mail delivered later shows after a refresh. */
    @Test
    public void theInboxListsItsThreadsAndANewMailAfterARefresh() throws Exception {
        StartApp.logInWithHistory(server);
        FragmentActivity main;
        Toolbar toolbar;
        synchronized (server) { // the stand-in answers nothing while held, as a slow server: the mailboxes are not loaded yet
            main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
            toolbar = main.findViewById(R.id.primary_toolbar);
            assertEquals("", toolbar.getTitle().toString()); // no mailbox name yet, and no id in its place
        }
        View list = main.findViewById(R.id.rv_thread_list);
        runUntil(() -> StartApp.texts(list).contains("Welcome"));
        assertEquals("Inbox", toolbar.getTitle().toString());
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).containsAll(List.of("Welcome", "Mail Server")));
        assertEquals(View.GONE, main.findViewById(android.R.id.empty).getVisibility());
        ViewGroup row = list.findViewById(R.id.swipe_layout); // at rest only the front shows: the swipe actions lie behind it, no taller
        View front = row.findViewById(R.id.front);
        View actions = row.findViewById(R.id.swipe_action_layout);
        assertTrue(row.indexOfChild(actions) < row.indexOfChild(front) && front.isOpaque());
        assertEquals(List.of(front.getTop(), front.getBottom(), row.getHeight()), List.of(actions.getTop(), actions.getBottom(), front.getHeight()));
        View avatar = front.findViewById(R.id.cv_name);
        assertEquals(List.of(avatar.getWidth(), avatar.getHeight()), List.of(avatar.findViewById(R.id.iv_photo).getWidth(), avatar.findViewById(R.id.iv_photo).getHeight()));

        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        threadListPage(main).resetLoader(); // what a pull to refresh runs
        runUntil(() -> StartApp.texts(list).contains("Lunch?"));
        // Every row, scrolled through: the older one may be below the screen's end.
        assertTrue(allRows((RecyclerView) list).toString(), allRows((RecyclerView) list).containsAll(List.of("Lunch?", "Carol", "Welcome")));
    }

    static ThreadListPageFragment threadListPage(FragmentActivity main) {
        return fragment(main.getSupportFragmentManager(), ThreadListPageFragment.class);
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

    static <T> T fragment(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view as a finger does: a DOWN and an UP at its centre, dispatched to its window's root view. */
    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap at that point of the view, in the view's coordinates. */
    public static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View clickable(View view) {
        return view.hasOnClickListeners() ? view : clickable((View) view.getParent());
    }

    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    public static View withText(View root, String text) {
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
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
