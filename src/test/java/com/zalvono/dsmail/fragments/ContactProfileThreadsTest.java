/*
 * Seeds mail for and from a contact and checks which threads the contact's profile lists. Two
 * mails arrive for the user, one from the contact and one from someone else, and the user sends
 * one to the contact through the server's API. The profile must list the contact's mail and the
 * sent one only.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

/** A contact's profile lists the threads the contact sent and those the user sent them (its keyword: from:(..) OR (from:(..) AND to:(..))), and no others. */
@RunWith(StartApp.Runner.class)
public class ContactProfileThreadsTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ContactProfileThreadsTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theProfileListsTheContactsMailAndTheUsersMailToThemOnly() throws Exception {
        server.addContact("alice", "Dave Smith", "dave@example.org");
        server.deliverMail("\"Dave Smith\" <dave@example.org>", "alice", "Lunch plans", "<p>Noon?</p>");
        // Not from Dave, so its thread must stay out of the profile.
        server.deliverMail("carol@example.org", "alice", "Carol's note", "<p>Hi</p>");
        // The recipients go as a URL-encoded JSON array, so that the user's own mail to Dave
        // exists on the server.
        ComposeSendTest.api(server, "alice", "secret", "api=SYNO.MailClient.Draft&method=send&version=3&to=" + Uri.encode("[\"dave@example.org\"]")
                + "&subject=Report%20for%20Dave&body=" + Uri.encode("<p>Figures</p>"));
        FragmentActivity main = ContactScreensTest.openContactList(server, "Dave Smith");
        main.findViewById(R.id.contact_show_all).performClick();
        ThreadListScreenTest.runUntil(() -> ContactScreensTest.shown(main, R.id.contact_list).contains("dave@example.org"));
        ThreadListScreenTest.clickable(ThreadListScreenTest.withText(main.findViewById(R.id.contact_list), "Dave Smith")).performClick();
        // Waits for both threads, since the page fills only after the search for the profile's
        // keyword returns.
        ThreadListScreenTest.runUntil(() -> ContactScreensTest.shown(main, R.id.search_result_page).containsAll(List.of("Lunch plans", "Report for Dave")));
        List<String> threads = ContactScreensTest.shown(main, R.id.search_result_page);
        // Welcome is the thread openContactList waits for in the inbox; like Carol's note, it must
        // be absent.
        assertTrue(threads.toString(), threads.containsAll(List.of("Lunch plans", "Report for Dave")) && !threads.contains("Carol's note") && !threads.contains("Welcome"));
    }
}
