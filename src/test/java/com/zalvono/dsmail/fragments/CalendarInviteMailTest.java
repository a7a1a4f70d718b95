package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.CalendarEventEditTest.ok;
import static com.zalvono.dsmail.fragments.CalendarEventEditTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.sas.PersonalMailAccountGetWork;
import com.zalvono.dsmail.model.work.sas.PersonalProfileGetSelfWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The invitation that the app writes and mails itself, as it does for a server that does not mail
 * invitations (SYNO.Cal.Event below version 6). Its own class: StartApp keeps the first App's
 * environment for a whole class, and a second App's calendar saves go through its own, so two
 * tests that save events cannot share one class (CalendarParticipantsTest covers the server's mail).
 */
@RunWith(StartApp.Runner.class)
public class CalendarInviteMailTest {
    private MailServer server;
    private Fragment host;

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void aNewInvitationShowsTheEventsDescriptionWithoutTheUpdatedMark() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret", "bob", "secret"));
        server.advertise("SYNO.Cal.Event", 5); // an older server: the app writes and sends the invitation itself
        MailWorkEnvironment env = CalendarEventEditTest.logInWithCalendar(server);
        ok(new PersonalProfileGetSelfWork(env));
        ok(new PersonalMailAccountGetWork(env)); // its invitations go from alice@localhost
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager2) main.findViewById(R.id.root_view_pager)).setCurrentItem(1, false);
        waitFor(() -> (host = main.getSupportFragmentManager().findFragmentByTag("f1")) != null);

        main.findViewById(R.id.fab).performClick();
        waitFor(() -> edit() != null && edit().getView() != null);
        ((EditText) edit().getView().findViewById(R.id.et_summary)).setText("Planning");
        ((EditText) edit().getView().findViewById(R.id.et_description)).setText("Bring the figures");
        CalendarParticipantsTest.addParticipant(edit(), "bob@localhost");
        CalendarParticipantsTest.save(edit());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // send the invitation
        waitFor(() -> ComposeSendTest.mailbox(server, "bob", "secret", -1).contains("\"subject\":\"Invitation: Planning\""));

        String id = ComposeSendTest.mailbox(server, "bob", "secret", -1).replaceAll("(?s).*\"id\":(\\d+),[^{}]*\"subject\":\"Invitation: Planning\".*", "$1");
        String mail = ComposeSendTest.api(server, "bob", "secret", "api=SYNO.MailClient.Message&method=get&version=8&id=[" + id + "]");
        assertTrue(mail.contains("Bring the figures"));
        assertFalse(mail.contains(RuntimeEnvironment.getApplication().getString(R.string.invitation_update_prefix))); // new: nothing in it is marked updated
    }

    private Fragment edit() {
        return host.getChildFragmentManager().findFragmentByTag("CALENDAR_EDIT");
    }

}
