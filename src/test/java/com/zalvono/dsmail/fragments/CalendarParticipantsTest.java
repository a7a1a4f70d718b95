/*
 * Logs in with calendar access and creates an invitation Review that still awaits alice's answer,
 * then opens the main activity's calendar tab. One part adds bob to a new event Planning, saves it
 * and confirms sending the invitation. It then checks the stored participant, the mail bob
 * receives, and how his row in the event detail is coloured and laid out. The other part answers
 * Review Yes on its detail, refreshes host and reopens the event to find Yes still activated.
 * addParticipant and save are static, take the edit fragment as an argument and are also called by
 * CalendarInviteMailTest.
 */
package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.CalendarEventEditTest.clickEvent;
import static com.zalvono.dsmail.fragments.CalendarEventEditTest.ok;
import static com.zalvono.dsmail.fragments.CalendarEventEditTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.sas.PersonalMailAccountGetWork;
import com.zalvono.dsmail.model.work.sas.PersonalProfileGetSelfWork;
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode;
import com.zalvono.dsmail.viewmodel.CalendarDrawerIntent;
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.utilities.util.AvatarColorUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.function.Supplier;

/**
 * An event's participants, added on the participants screen, saved as attendees on the stand-in
 * server and shown with their answers; an invitation answered on its detail, kept so after a refresh.
 */
@RunWith(StartApp.Runner.class)
public class CalendarParticipantsTest {
    private MailServer server;
    private Fragment host;

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void anAddressAddedOnTheParticipantsScreenIsSavedAsAnAttendeeAndShownAwaitingItsAnswerAndAnInvitationAnsweredYesShowsYes() throws Exception {
        // Two accounts: alice runs the app and bob receives the invitation, read back later from
        // his own mailbox.
        server = MailServer.start(0, Map.of("alice", "secret", "bob", "secret"));
        MailWorkEnvironment env = CalendarEventEditTest.logInWithCalendar(server);
        ok(new PersonalProfileGetSelfWork(env)); // as the start does: the account is known as alice
        ok(new PersonalMailAccountGetWork(env)); // and its invitations go from alice@localhost
        // Ten o'clock today in the device's zone, as epoch seconds, so Review falls on today.
        long start = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        // needs_action leaves Review unanswered, which is the state the Yes button is later
        // pressed from.
        CalendarEventEditTest.invite(env, "Review", start, "needs_action");
        // The activity starts only after the profile, mail account and invitation calls above have
        // completed.
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager2) main.findViewById(R.id.root_view_pager)).setCurrentItem(1, false);
        waitFor(() -> (host = main.getSupportFragmentManager().findFragmentByTag("f1")) != null);

        main.findViewById(R.id.fab).performClick();
        waitFor(() -> edit() != null && edit().getView() != null);
        ((EditText) edit().getView().findViewById(R.id.et_summary)).setText("Planning");
        // addParticipant returns only once the chooser has closed, so the edit screen is in front
        // again for save.
        addParticipant(edit(), "bob@localhost");
        save(edit());
        // Saving an event with a participant shows an AlertDialog; the test waits until it is
        // showing before pressing its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // send the invitation
        // The participant field holds JSON objects, and bob's address must appear as one of their
        // email values.
        waitFor(() -> CalendarEventEditTest.stored(server, "Planning", "participant").contains("\"email\":\"bob@localhost\""));
        // (?s) lets the dots span line breaks, so the subject and the later invite.ics attachment
        // name may sit anywhere in the mailbox text, in that order.
        waitFor(() -> ComposeSendTest.mailbox(server, "bob", "secret", -1).matches("(?s).*\"subject\":\"Invitation: Planning\".*\"invite\\.ics\".*")); // the server mails it

        new ViewModelProvider(main).get(CalendarDrawerViewModel.class).dispatch(new CalendarDrawerIntent.SetDisplayMode(CalendarDisplayMode.AGENDA_VIEW, false));
        waitFor(() -> StartApp.texts(host.getView()).contains("Planning"));
        assertTrue(clickEvent(host.getView(), "Planning"));
        // The prefix ends with a space after 1/2, so a longer count such as 1/20 would not match;
        // the text after it is not checked.
        String awaiting = RuntimeEnvironment.getApplication().getString(R.string.attendee_list) + " (1/2 "; // alice, the organizer, has accepted; bob not yet
        waitFor(() -> detail() != null && StartApp.texts(detail().getView()).contains("bob@localhost")
                && StartApp.texts(detail().getView()).stream().anyMatch(t -> t.startsWith(awaiting)));
        // withText finds the view with bob's address; its parent is the row that holds the avatar,
        // name and status views looked up next.
        View bob = (View) ThreadListScreenTest.withText(detail().getView(), "bob@localhost").getParent(); // his row
        View avatar = bob.findViewById(R.id.participant_avatar_background);
        View name = bob.findViewById(R.id.participant_description);
        View status = bob.findViewById(R.id.participant_status);
        assertNotNull(avatar.getBackground()); // the circle that takes his colour
        // The badge colour is the default colour of the GradientDrawable's colour state list,
        // taken as the ground the status icon is drawn on.
        int badge = ((GradientDrawable) status.getBackground()).getColor().getDefaultColor(); // his icon, not answered yet, reads on its badge
        // calculateContrast gives a ratio from 1 to 21, and every contrast check in this test uses
        // the threshold 2.9.
        assertTrue(ColorUtils.calculateContrast(status.getContext().getColor(CalendarInviteStatus.NEEDS_ACTION.getIndicateIconTintResId()), badge) > 2.9);
        TextView letter = bob.findViewById(R.id.participant_character);
        // The circle's colour is read from the avatar's background tint list rather than from its
        // background drawable.
        assertTrue(ColorUtils.calculateContrast(letter.getCurrentTextColor(), avatar.getBackgroundTintList().getDefaultColor()) > 2.9);
        // i of 0 passes null, so the colour for a missing name is covered too; 1 to 99 pass user1
        // through user99.
        for (int i = 0; i < 100; i++) { // as on every colour that an avatar takes, the white letter reads
            assertTrue(ColorUtils.calculateContrast(Color.WHITE, AvatarColorUtil.getAvatarColor(i == 0 ? null : "user" + i, letter.getContext())) > 2.9);
        }
        for (View view : new View[] {letter, name, status}) {
            // Equal sums of top and bottom mean equal vertical centres; the delta of 2 allows the
            // centres to differ by 1 pixel. For example, an avatar from 10 to 50 sums to 60, and a
            // letter from 20 to 42 sums to 62, which passes.
            assertEquals(avatar.getTop() + avatar.getBottom(), view.getTop() + view.getBottom(), 2); // beside it, centred
        }
        // Left to right: avatar, then name, then status, with no overlap between neighbours.
        assertTrue(avatar.getRight() <= name.getLeft() && name.getRight() <= status.getLeft());

        ((DialogFragment) detail()).dismiss(); // bob's invitation: answered Yes on its detail
        // The Planning detail must be gone before Review is tapped, or the waits below could find
        // the old detail.
        waitFor(() -> detail() == null);
        assertTrue(clickEvent(host.getView(), "Review"));
        // Waits until Yes is visible on the Review detail before clicking it.
        waitFor(() -> detail() != null && detail().getView() != null && detail().getView().findViewById(R.id.yes).isShown());
        detail().getView().findViewById(R.id.yes).performClick();
        // invite_status comes back as JSON text, so accepted is expected with its quotes.
        waitFor(() -> CalendarEventEditTest.stored(server, "Review", "invite_status").equals("\"accepted\""));
        ((DialogFragment) detail()).dismiss();
        ((HostCalendarFragment) host).refreshCalendarEvent(false);
        // After the refresh, the dismissed detail must be gone before the next tap opens Review
        // again.
        waitFor(() -> detail() == null);
        assertTrue(clickEvent(host.getView(), "Review"));
        // isActivated, not just isShown, checks that the detail marks Yes as the chosen answer
        // after the reload.
        waitFor(() -> detail() != null && detail().getView() != null && detail().getView().findViewById(R.id.yes).isActivated());
    }

    private Fragment edit() {
        return host.getChildFragmentManager().findFragmentByTag("CALENDAR_EDIT");
    }

    /** Adds the address on the event's participants screen, then goes back to the event. */
    static void addParticipant(Fragment edit, String address) throws InterruptedException {
        edit.getView().findViewById(R.id.participant_setting).performClick();
        // A Supplier, so the chooser is looked up afresh on each call and reads null once it has
        // closed.
        Supplier<Fragment> participants = () -> edit.getChildFragmentManager().findFragmentByTag("CHOOSE_ATTENDEE");
        waitFor(() -> participants.get() != null && participants.get().getView() != null);
        EditText input = participants.get().getView().findViewById(R.id.input);
        input.setText(address);
        // Enter adds the typed address; the wait then looks for it among the chooser's texts to
        // confirm it was taken.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> StartApp.texts(participants.get().getView()).contains(address));
        ((Toolbar) participants.get().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        // The caller gets control back only after the chooser has left the edit fragment's child
        // fragment manager.
        waitFor(() -> participants.get() == null);
    }

    private Fragment detail() {
        return host.getChildFragmentManager().findFragmentByTag("CALENDAR_DETAIL");
    }

    /** Saves the event from its editor's toolbar. */
    static void save(Fragment edit) {
        // Runs pending main-looper work so the editor's state is applied before its toolbar item
        // is performed.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) edit.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
    }
}
