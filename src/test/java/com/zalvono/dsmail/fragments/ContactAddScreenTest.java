/*
 * Runs the contact list through Robolectric against a stub mail server holding one account, so
 * each step is checked both on screen and on the server. The test seeds one contact and opens the
 * list with all addresses shown, then opens the add form from the toolbar. It first submits a name
 * alone and expects an error dialog and an unchanged server, then adds an address row, submits
 * again and waits until the server and the list both hold the new contact. withHint finds the
 * form's name field by its hint.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

import java.util.List;
import java.util.Map;

/** Adding a contact from the contact list: its form saves it on the server, and the list shows it. */
@RunWith(StartApp.Runner.class)
public class ContactAddScreenTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server with the account
     * alice/secret.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * Declares Exception because the field initializer's call to MailServer.start may throw it.
     */
    public ContactAddScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aContactAddedInTheFormIsSavedOnTheServerAndListed() throws Exception {
        server.addContact("alice", "Carol Jones", "carol@example.org");
        FragmentActivity main = ContactScreensTest.openContactList(server, "Carol Jones");
        Toolbar toolbar = main.findViewById(R.id.primary_toolbar);
        main.findViewById(R.id.contact_show_all).performClick();
        // Show all adds the addresses to the rows; waiting for Carol's address makes sure the list
        // is in that mode before the form opens.
        ThreadListScreenTest.runUntil(() -> ContactScreensTest.shown(main, R.id.contact_list).contains("carol@example.org"));

        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        // The form opens as a dialog; idling the main looper lets it show before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withHint(form, main.getString(R.string.contact_fullname)).setText("Erin Wu");
        Toolbar formBar = form.findViewById(R.id.toolbar);
        formBar.getMenu().performIdentifierAction(R.id.action_done, 0); // a name alone: the form asks for an address, sends nothing
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(error.getWindow().getDecorView()).contains(main.getString(R.string.error_no_email)));
        assertEquals(1, server.contactSummaries("alice").size());
        // The error dialog is the latest one; dismissing it leaves the form for the next steps.
        error.dismiss();
        RecyclerView fields = form.findViewById(R.id.rv_contact);
        // Scrolling to the last row lets the RecyclerView bind the rows down to it, so the
        // add-address entry can be found by its text.
        fields.scrollToPosition(fields.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) ThreadListScreenTest.withText(form, main.getString(R.string.contact_add_email)).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.contact_item_data)).setText("erin@example.org");
        formBar.getMenu().performIdentifierAction(R.id.action_done, 0);

        ThreadListScreenTest.runUntil(() -> server.contactSummaries("alice").size() == 2);
        // The exact list also proves that Carol's entry is untouched and that no duplicate was
        // made.
        assertEquals(List.of("Carol Jones <carol@example.org>", "Erin Wu <erin@example.org>"), server.contactSummaries("alice"));
        ThreadListScreenTest.runUntil(() -> ContactScreensTest.shown(main, R.id.contact_list).contains("Erin Wu"));
        assertTrue(ContactScreensTest.shown(main, R.id.contact_list).containsAll(List.of("Erin Wu", "erin@example.org")));
    }

    /**
     * Depth-first: checks the view itself, then each child of a ViewGroup in order, and returns
     * the first EditText whose hint equals the text, or null when no view matches.
     */
    private static EditText withHint(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) return (EditText) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = withHint(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }
}
