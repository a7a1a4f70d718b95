/*
 * Creates Weekly sync on the edit screen with the Oslo zone, a 30-minute reminder and a custom
 * rule of three weekly occurrences, then checks the rule, zone and reminder as the server stores
 * them. On the way it types values too large for the repeat screen's fields and checks that the
 * screen stays open. In the agenda it deletes the first occurrence alone and expects an exdate and
 * two titles left. It then edits the next occurrence alone into Weekly sync moved, checks that
 * this is stored in sub_events, and deletes it from its detail, leaving one. Helpers find
 * fragments by tag under host or under the edit screen, so host must be set first.
 */
package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.CalendarEventEditTest.clickEvent;
import static com.zalvono.dsmail.fragments.CalendarEventEditTest.ok;
import static com.zalvono.dsmail.fragments.CalendarEventEditTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.work.calendar.TimeZoneListWork;
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode;
import com.zalvono.dsmail.viewmodel.CalendarDrawerIntent;
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * A repeating event, set on the repeat screen with a time zone and a reminder, saved with them on the
 * stand-in server and shown on each occurrence but the one deleted alone; another occurrence edited
 * alone, shown so on its detail and deleted there.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "h1200dp") // a tall screen, so that the agenda lays out three weeks of items
public class CalendarRepeatEventTest {
    /**
     * Created by the test with the single account alice and stopped by tearDown.
     */
    private MailServer server;
    private Fragment host;

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void aWeeklyEventMadeOnTheRepeatScreenIsSavedWithItsRuleAndShownOnEachOccurrenceButOneDeletedAloneOrEditedAndDeleted() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        // The time zone list is fetched before the activity starts, because the chooser below
        // waits for more than one zone.
        ok(new TimeZoneListWork(CalendarEventEditTest.logInWithCalendar(server))); // as the start does, with its time zone list
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager2) main.findViewById(R.id.root_view_pager)).setCurrentItem(1, false);
        // The assignment inside the condition stores the calendar tab's fragment once it exists,
        // and every helper depends on it.
        waitFor(() -> (host = main.getSupportFragmentManager().findFragmentByTag("f1")) != null);

        main.findViewById(R.id.fab).performClick();
        waitFor(() -> edit() != null && edit().getView() != null);
        ((EditText) edit().getView().findViewById(R.id.et_summary)).setText("Weekly sync");
        edit().getView().findViewById(R.id.time_zone_setting).performClick();
        // child looks under the edit fragment, because the option screens are its children, not
        // host's.
        waitFor(() -> child("CHOOSE_TIMEZONE") != null && child("CHOOSE_TIMEZONE").getView() != null);
        RecyclerView zones = child("CHOOSE_TIMEZONE").getView().findViewById(R.id.time_zone_list);
        waitFor(() -> zones.getAdapter().getItemCount() > 1);
        ((EditText) child("CHOOSE_TIMEZONE").getView().findViewById(R.id.input)).setText("Europe/Oslo");
        // Typing the full name narrows the list to one row; the view holder check waits until that
        // row is laid out and clickable.
        waitFor(() -> zones.getAdapter().getItemCount() == 1 && zones.findViewHolderForAdapterPosition(0) != null);
        zones.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> child("CHOOSE_TIMEZONE") == null);
        edit().getView().findViewById(R.id.notify_setting).performClick(); // the reminder list: words with numbers
        // Waits for the reminder chooser to list 1 hour before, so its rows exist before they are
        // searched.
        waitFor(() -> child("CHOOSE_NOTIFICATION") != null && StartApp.texts(child("CHOOSE_NOTIFICATION").getView()).contains("1 hour before"));
        Toolbar chooser = child("CHOOSE_NOTIFICATION").getView().findViewById(R.id.toolbar);
        assertTrue(chooser.getTitle().length() > 0 && chooser.getNavigationIcon() != null); // titled, with its back button
        RecyclerView reminders = child("CHOOSE_NOTIFICATION").getView().findViewById(R.id.notify_setting_list);
        // Only laid-out children are searched, so the 30 minutes before row must be on screen to
        // be clicked.
        for (int i = 0; i < reminders.getChildCount(); i++) {
            if (StartApp.texts(reminders.getChildAt(i)).contains("30 minutes before")) {
                reminders.getChildAt(i).performClick();
            }
        }
        // Lets the click's updates to the check marks run before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // Compares the current frame of each row's checkbox drawable, chosen against unchosen.
        assertNotEquals(check(reminders, "30 minutes before"), check(reminders, "1 hour before")); // the chosen one is marked
        ((Toolbar) child("CHOOSE_NOTIFICATION").getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        waitFor(() -> child("CHOOSE_NOTIFICATION") == null);
        // The repeat setting opens an AlertDialog list of choices rather than a screen.
        edit().getView().findViewById(R.id.repeat_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes a view, a position and an id; null and the last index for both
        // pick the final entry.
        choices.performItemClick(null, choices.getCount() - 1, choices.getCount() - 1); // "Custom", the last choice
        waitFor(() -> repeat() != null && repeat().getView() != null); // the repeat screen: weekly on the start's weekday
        assertTrue(repeat().getView().findViewById(R.id.repeat_type_button).isShown()); // the whole rule, not just its end
        EditText interval = repeat().getView().findViewById(R.id.repeat_interval_editor);
        EditText count = repeat().getView().findViewById(R.id.count_input);
        interval.setText("99999999999999999999"); // more than a number holds: left aside, the screen stays
        // Selecting the count ending makes count_input the field that sets how the rule ends.
        repeat().getView().findViewById(R.id.count).performClick();
        count.setText("99999999999999999999");
        // 3000000000 is above Integer.MAX_VALUE, 2147483647, so it overflows an int.
        count.setText("3000000000"); // more than an int holds: "times"
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the repeat screen must still be showing, and the occurrence label must
        // read times despite the oversized count.
        assertTrue(repeat().getView().isShown());
        assertEquals("times", ((TextView) repeat().getView().findViewById(R.id.occurrence)).getText().toString());
        // Valid values go in last: every 1 week, 3 times, which is what the stored rule is checked
        // against.
        interval.setText("1");
        count.setText("3");
        shadowOf(Looper.getMainLooper()).idle();
        repeat().getView().findViewById(R.id.done_button).performClick();
        // done_button closes the repeat screen; the save below waits until it has gone.
        waitFor(() -> repeat() == null);
        save();
        // repeat_setting is JSON text, and a type of week confirms the weekly rule.
        waitFor(() -> CalendarEventEditTest.stored(server, "Weekly sync", "repeat_setting").contains("\"type\":\"week\""));
        // The end object must hold type count followed by count 3, in that order, as the substring
        // requires.
        assertTrue(CalendarEventEditTest.stored(server, "Weekly sync", "repeat_setting").contains("\"end\":{\"type\":\"count\",\"count\":3"));
        assertEquals("\"Europe/Oslo\"", CalendarEventEditTest.stored(server, "Weekly sync", "tz_id"));
        // The chosen 30 minutes before is stored as minutes -30.
        assertTrue(CalendarEventEditTest.stored(server, "Weekly sync", "notify_setting").contains("\"minutes\":-30"));

        new ViewModelProvider(main).get(CalendarDrawerViewModel.class).dispatch(new CalendarDrawerIntent.SetDisplayMode(CalendarDisplayMode.AGENDA_VIEW, false));
        // Only exact matches of the title count, one row per occurrence of the three-time rule.
        waitFor(() -> StartApp.texts(host.getView()).stream().filter("Weekly sync"::equals).count() == 3);

        assertTrue(clickEvent(host.getView(), "Weekly sync")); // the first occurrence: delete it alone
        // Waits for the detail of the tapped occurrence before using its toolbar.
        waitFor(() -> host.getChildFragmentManager().findFragmentByTag("CALENDAR_DETAIL") != null);
        ((Toolbar) host.getChildFragmentManager().findFragmentByTag("CALENDAR_DETAIL").getView().findViewById(R.id.toolbar))
                .getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Lets the delete dialog show before its positive button is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "this event" is preselected
        // An exdate that starts with an opening bracket and a quote means at least one excluded
        // date string is stored.
        waitFor(() -> CalendarEventEditTest.stored(server, "Weekly sync", "exdate").startsWith("[\""));
        // The deleted occurrence leaves the agenda, so two exact titles remain.
        waitFor(() -> StartApp.texts(host.getView()).stream().filter("Weekly sync"::equals).count() == 2);

        assertTrue(clickEvent(host.getView(), "Weekly sync")); // the next occurrence: edit it alone, then delete it
        waitFor(() -> detail() != null && detail().getView() != null);
        ((Toolbar) detail().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        waitFor(() -> edit() != null && edit().getView() != null);
        ((EditText) edit().getView().findViewById(R.id.et_summary)).setText("Weekly sync moved");
        // Saving an edit to one occurrence of a series shows a dialog before anything is stored.
        save();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "this event" is preselected
        // The changed occurrence is stored in the series' sub_events, which is still found under
        // the title Weekly sync.
        waitFor(() -> CalendarEventEditTest.stored(server, "Weekly sync", "sub_events").contains("Weekly sync moved"));
        // The detail must show the new title before its delete action is used.
        waitFor(() -> detail() != null && StartApp.texts(detail().getView()).contains("Weekly sync moved"));
        ((Toolbar) detail().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Lets the delete dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The series as eventJson returns it must no longer hold the moved title once that
        // occurrence is deleted.
        waitFor(() -> !server.eventJson("alice", "Weekly sync").contains("Weekly sync moved"));
        // startsWith counts rows titled Weekly sync and Weekly sync moved alike; only one may
        // remain, the third occurrence.
        waitFor(() -> detail() == null && StartApp.texts(host.getView()).stream().filter(t -> t.startsWith("Weekly sync")).count() == 1);
    }

    private Fragment detail() {
        return host.getChildFragmentManager().findFragmentByTag("CALENDAR_DETAIL");
    }

    private Fragment child(String tag) {
        // Goes through edit(), so the edit screen must be open.
        return edit().getChildFragmentManager().findFragmentByTag(tag);
    }

    private Fragment edit() {
        return host.getChildFragmentManager().findFragmentByTag("CALENDAR_EDIT");
    }

    private Fragment repeat() {
        // The custom repeat screen is a child of the edit fragment, so edit() must be open.
        return edit().getChildFragmentManager().findFragmentByTag("CUSTOM_REPEAT_SETTING");
    }

    /** What the check mark of the reminder row with that text draws. */
    private static Drawable check(RecyclerView reminders, String text) {
        // withText finds the row's text view; its parent holds the checkbox image, and getCurrent
        // gives the child drawable a container draws now, or the drawable itself otherwise.
        return ((ImageView) ((View) ThreadListScreenTest.withText(reminders, text).getParent()).findViewById(R.id.checkbox)).getDrawable().getCurrent();
    }

    private void save() {
        // Runs pending main-looper work so the editor's fields are applied before its toolbar item
        // is performed.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) edit().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
    }
}
