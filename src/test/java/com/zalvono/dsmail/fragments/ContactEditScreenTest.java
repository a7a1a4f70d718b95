/*
 * Edits a seeded contact's name through the app and checks that the stub server stores the new
 * name and that the profile shows it. The test opens the profile from the contact list and opens
 * the edit form from the toolbar. It waits for the form to be filled from the server, checks the
 * toolbar's place and the address type's colour, replaces the name and confirms with done.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Editing a contact from its profile: the form, filled from the server, saves the change there and the profile shows it. */
@RunWith(StartApp.Runner.class)
public class ContactEditScreenTest {
    /**
     * A new instance per test, so each test has its own server, which tearDown stops.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ContactEditScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEditedNameIsSavedOnTheServerAndShownInTheProfile() throws Exception {
        server.addContact("alice", "Dave Smith", "dave@example.org");
        FragmentActivity main = ContactScreensTest.openContactList(server, "Dave Smith");
        Toolbar toolbar = main.findViewById(R.id.primary_toolbar);
        ((View) ThreadListScreenTest.withText(main.findViewById(R.id.contact_list), "Dave Smith").getParent()).performClick();
        // The profile is open once its name view exists.
        ThreadListScreenTest.runUntil(() -> main.findViewById(R.id.tv_name) != null);

        toolbar.getMenu().performIdentifierAction(R.id.menu_item_edit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // More than one dialog may be showing; the form is the one whose view holds rv_contact.
        View form = ShadowDialog.getShownDialogs().stream().map(d -> d.getWindow().getDecorView())
                .filter(v -> v.findViewById(R.id.rv_contact) != null).findFirst().get();
        ThreadListScreenTest.runUntil(() -> ThreadListScreenTest.withText(form, "Dave Smith") != null); // filled from the server
        // A bottom above 0 shows that the toolbar was laid out with a height.
        int toolbarBottom = form.findViewById(R.id.toolbar).getBottom();
        assertTrue(toolbarBottom > 0 && toolbarBottom <= form.findViewById(R.id.rv_contact).getTop()); // the toolbar on top
        ((EditText) ThreadListScreenTest.withText(form, "Dave Smith")).setText("David Smith");
        RecyclerView fields = form.findViewById(R.id.rv_contact);
        // Scrolling to the last row binds the rows down to it before the type label is looked up.
        fields.scrollToPosition(fields.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The address's type label: browsing disables it, and its colour (an empty state set: not enabled) must not fade then.
        TextView type = form.findViewById(R.id.contact_item_type);
        assertEquals(type.getCurrentTextColor(), type.getTextColors().getColorForState(new int[0], 0));
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);

        ThreadListScreenTest.runUntil(() -> server.contactSummaries("alice").contains("David Smith <dave@example.org>"));
        // Exactly one summary: the edit replaced the name instead of adding a second contact.
        assertEquals(java.util.List.of("David Smith <dave@example.org>"), server.contactSummaries("alice"));
        // The profile's name view changes only after the save, so the test waits for it before
        // asserting.
        ThreadListScreenTest.runUntil(() -> "David Smith".contentEquals(((TextView) main.findViewById(R.id.tv_name)).getText()));
        assertEquals("David Smith", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }
}
