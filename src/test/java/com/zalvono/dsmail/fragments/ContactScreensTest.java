package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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
import java.util.Set;

/** The contacts screens of the contacts package: the list and its search, reached from the mail search. */
@RunWith(StartApp.Runner.class)
public class ContactScreensTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ContactScreensTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The search page offers the server's contacts; "show all" lists them, the list's own search narrows them, and a row opens its profile. */
    @Test
    public void theContactListShowsTheServersContactsAndItsSearchNarrowsThem() throws Exception {
        server.addContact("alice", "Carol Jones", "carol@example.org");
        server.addContact("alice", "Dave Smith", "dave@example.org", "dave@work.example");
        FragmentActivity main = openContactList(server, "Carol Jones", "Dave Smith");
        Toolbar toolbar = main.findViewById(R.id.primary_toolbar);
        assertTrue(shown(main, R.id.contact_list).toString(), shown(main, R.id.contact_list).containsAll(List.of("Carol Jones", "Dave Smith")));

        main.findViewById(R.id.contact_show_all).performClick();
        ThreadListScreenTest.runUntil(() -> shown(main, R.id.contact_list).contains("dave@example.org"));
        RecyclerView list = main.findViewById(R.id.contact_list);
        Set<String> rows = ThreadListScreenTest.allRows(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("Carol Jones", "carol@example.org", "Dave Smith", "dave@example.org")));

        toolbar.getMenu().performIdentifierAction(R.id.menu_item_search, 0); // the search field opens on an empty list
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView()).setQuery("smi", false); // the start of a word of the name
        ThreadListScreenTest.runUntil(() -> StartApp.texts(list).contains("dave@work.example"));
        List<String> found = StartApp.texts(list);
        assertTrue(found.toString(), found.containsAll(List.of("Dave Smith", "dave@example.org")) && !found.contains("Carol Jones"));

        ThreadListScreenTest.clickable(ThreadListScreenTest.withText(list, "Dave Smith")).performClick(); // a row opens the contact's profile
        ThreadListScreenTest.runUntil(() -> main.findViewById(R.id.tv_name) != null && main.findViewById(R.id.tv_name).isShown());
        TextView name = main.findViewById(R.id.tv_name);
        assertTrue(name.getText().toString(), "Dave Smith".contentEquals(name.getText()) && name.getGlobalVisibleRect(new Rect())); // on screen
    }

    /** Logs in, opens the main screen and its contact list (the toolbar's search), and waits until the names are listed. */
    static FragmentActivity openContactList(MailServer server, String... names) throws Exception {
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        ThreadListScreenTest.runUntil(() -> StartApp.texts(main.findViewById(R.id.rv_thread_list)).contains("Welcome"));
        ((Toolbar) main.findViewById(R.id.primary_toolbar)).getMenu().performIdentifierAction(R.id.menu_item_search, 0);
        ThreadListScreenTest.runUntil(() -> shown(main, R.id.contact_list).containsAll(List.of(names)));
        return main;
    }

    /** The texts a view of the activity shows, none while it is not there. */
    static List<String> shown(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? List.of() : StartApp.texts(view);
    }
}
