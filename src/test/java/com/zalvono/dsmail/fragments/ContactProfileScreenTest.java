/*
 * Opens a contact with two addresses from the contact list and checks its profile: the name, the
 * first address as the primary one and, once expanded, the other address. A click on the primary
 * address must start the composer. The test launches the composer from the recorded intent and
 * checks it for the recipient.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** A contact's profile, opened from the search page's contacts: its name and addresses, and writing to one. */
@RunWith(StartApp.Runner.class)
public class ContactProfileScreenTest {
    /**
     * One server per test instance, with the account alice/secret; tearDown stops it.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ContactProfileScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theProfileShowsTheNameAndAddressesAndAnAddressOpensTheComposerForIt() throws Exception {
        // The first address given is the one the profile must show as primary.
        server.addContact("alice", "Dave Smith", "dave@example.org", "dave@work.example");
        FragmentActivity main = ContactScreensTest.openContactList(server, "Dave Smith");

        ((View) ThreadListScreenTest.withText(main.findViewById(R.id.contact_list), "Dave Smith").getParent()).performClick(); // the row holding the name
        ThreadListScreenTest.runUntil(() -> main.findViewById(R.id.tv_name) != null);
        assertEquals("Dave Smith", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("dave@example.org", ((TextView) main.findViewById(R.id.primary_mail)).getText().toString());
        main.findViewById(R.id.iv_expand).performClick(); // the other addresses
        ThreadListScreenTest.runUntil(() -> main.findViewById(R.id.mails_layout).isShown());
        // The expanded list holds only the second address, not the primary one again.
        assertEquals(List.of("dave@work.example"), StartApp.texts(main.findViewById(R.id.mails_layout)));

        main.findViewById(R.id.primary_mail).performClick();
        // Robolectric does not start the activity itself; it records the intent, which the test
        // waits for.
        ThreadListScreenTest.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the recorded intent, and StartApp.launch starts the
        // composer from it.
        Activity composer = StartApp.launch(shadowOf(main).getNextStartedActivity());
        // Robolectric runs no page script: play the editor page's part, which reports it is ready.
        WebView editor = ThreadListScreenTest.find(composer.getWindow().getDecorView(), WebView.class);
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        // Two seconds of looper time let the composer handle the ready report and add the
        // recipient.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> texts = StartApp.texts(composer.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("dave")); // the recipient's chip, named by the address's local part
    }
}
