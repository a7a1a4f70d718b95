/*
 * Drives one event through the calendar tab after a login on the login form. It creates the event
 * on the edit screen, picks its time zone by filtering the time zone list, saves it and checks the
 * tz_id the server stores. It then reopens the event from the agenda, makes it all-day and checks
 * the stored flag and the text shown. The test sets server and host, and the helpers edit, detail
 * and zones search fragments by tag beneath host, so host must be found before any helper runs.
 * zones also needs the edit screen to be open.
 */
package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.CalendarEventEditTest.clickEvent;
import static com.zalvono.dsmail.fragments.CalendarEventEditTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils;
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode;
import com.zalvono.dsmail.viewmodel.CalendarDrawerIntent;
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** An event's time zone and all-day options, chosen on the edit screen after logging in on the login form, saved on the stand-in server and shown. */
@RunWith(StartApp.Runner.class)
public class CalendarEventOptionsTest {
    /**
     * Created by the test with the single account alice and stopped by tearDown after it.
     */
    private MailServer server;
    /**
     * The calendar tab's fragment, found under the tag f1 that ViewPager2's FragmentStateAdapter
     * gives page 1; every helper below searches its child fragment manager.
     */
    private Fragment host;

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void anEventInAnotherTimeZoneIsSavedAndShownWithItAndThenMadeAllDay() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        FragmentActivity main = CalendarEventEditTest.logInOnTheLoginForm(server);
        waitFor(() -> CalendarPreferenceUtils.INSTANCE.getTimeZoneList().size() > 1); // the start has stored the server's time zones
        ((ViewPager2) main.findViewById(R.id.root_view_pager)).setCurrentItem(1, false);
        // The assignment inside the condition both polls for the fragment and stores it, so host
        // is non-null from here on.
        waitFor(() -> (host = main.getSupportFragmentManager().findFragmentByTag("f1")) != null);

        main.findViewById(R.id.fab).performClick();
        // Both checks are needed because a fragment can be found by tag before its view exists,
        // and the next lines read from the view.
        waitFor(() -> edit() != null && edit().getView() != null);
        ((EditText) edit().getView().findViewById(R.id.et_summary)).setText("Call Oslo");
        edit().getView().findViewById(R.id.time_zone_setting).performClick();
        // The time zone setting adds the CHOOSE_TIMEZONE screen under the edit fragment, not under
        // host, which is why zones() goes through edit().
        waitFor(() -> zones() != null && zones().getView() != null);
        RecyclerView list = zones().getView().findViewById(R.id.time_zone_list);
        waitFor(() -> list.getAdapter().getItemCount() > 1); // the server's zones
        ((EditText) zones().getView().findViewById(R.id.input)).setText("Europe/Oslo");
        // Typing the full zone name narrows the list to one row; the view holder check waits for
        // that row to be laid out so it can be clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> zones() == null);
        // save() idles the main looper first, so queued main-thread work such as the typed summary
        // runs before the toolbar action.
        save();
        // The expected value keeps its quotes because stored gives back the field as JSON text.
        waitFor(() -> CalendarEventEditTest.stored(server, "Call Oslo", "tz_id").equals("\"Europe/Oslo\""));

        new ViewModelProvider(main).get(CalendarDrawerViewModel.class).dispatch(new CalendarDrawerIntent.SetDisplayMode(CalendarDisplayMode.AGENDA_VIEW, false));
        waitFor(() -> StartApp.texts(host.getView()).contains("Call Oslo"));
        assertTrue(clickEvent(host.getView(), "Call Oslo"));
        // The detail's texts are joined so the zone name in parentheses is found inside whichever
        // text holds it.
        waitFor(() -> detail() != null && String.join("\n", StartApp.texts(detail().getView())).contains("(Europe/Oslo)"));

        ((Toolbar) detail().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        waitFor(() -> edit() != null && edit().getView() != null);
        // This click is what leads to is_all_day being stored as true, as checked two lines down.
        edit().getView().findViewById(R.id.allday_description).performClick();
        save();
        waitFor(() -> CalendarEventEditTest.stored(server, "Call Oslo", "is_all_day").equals("true"));
        // The label comes from resources, so the check matches whatever language the app runs in.
        String allDay = RuntimeEnvironment.getApplication().getString(R.string.all_day);
        // An event that ends after midnight becomes two all-day days, which the detail shows as a date range.
        waitFor(() -> String.join("\n", StartApp.texts(detail().getView())).contains(allDay)
                || StartApp.texts(host.getView()).stream().anyMatch(text -> text.startsWith(allDay)));
        // Both saves touched one event: alice still has a single summary on the server, not a
        // second event made by the edit.
        assertEquals(1, server.eventSummaries("alice").size());
    }

    private Fragment edit() {
        return host.getChildFragmentManager().findFragmentByTag("CALENDAR_EDIT");
    }

    private Fragment detail() {
        return host.getChildFragmentManager().findFragmentByTag("CALENDAR_DETAIL");
    }

    private Fragment zones() { // the time zone screen
        // Looked up under the edit fragment, so edit() must return the open edit screen or this
        // throws.
        return edit().getChildFragmentManager().findFragmentByTag("CHOOSE_TIMEZONE");
    }

    private void save() {
        // Runs pending main-looper work so the editor's fields are applied before its toolbar item
        // is performed.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) edit().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
    }
}
