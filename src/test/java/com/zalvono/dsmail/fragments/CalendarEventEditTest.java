/*
 * Tests the calendar's edit and detail screens after logging in to a local MailServer and running
 * its calendar sync-user work. The static helpers log in (directly or through the login form),
 * read stored events, create invitations, run a work and poll the looper; being static, they need
 * no test instance. In the test flow, openCalendarTab launches MainActivity, sets main and finds
 * the calendar page as host. show switches its display mode, while save, shown and toolbar read
 * host's child fragments by tag, so openCalendarTab must run before them.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.AppLoginActivity;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.calendar.data.CalendarEvent;
import com.zalvono.dsmail.model.work.calendar.CalendarEventCreateWork;
import com.zalvono.dsmail.model.work.calendar.CalendarSyncUserWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.net.vos.member.calendar.CalendarEventVo;
import com.zalvono.dsmail.viewmodel.CalendarDisplayMode;
import com.zalvono.dsmail.viewmodel.CalendarDrawerIntent;
import com.zalvono.dsmail.viewmodel.CalendarDrawerViewModel;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The calendar's edit and detail screens, logged in against the stand-in server with its calendar listed. */
@RunWith(StartApp.Runner.class)
public class CalendarEventEditTest {
    /**
     * Started per test in setUp; the assertions read its stored event summaries.
     */
    private MailServer server;
    /**
     * Set by openCalendarTab; show uses it to reach the drawer view model.
     */
    private FragmentActivity main;
    /**
     * The calendar page fragment, whose child fragment manager holds the edit and detail screens
     * under their tags.
     */
    private Fragment host;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        logInWithCalendar(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in to a stand-in server that offers the calendar, and checks it as the start's initialization does. */
    static MailWorkEnvironment logInWithCalendar(MailServer server) {
        MailWorkEnvironment env = StartApp.logIn(server);
        // ok runs the sync-user work and fails the caller if it did not succeed.
        ok(new CalendarSyncUserWork(env));
        return env;
    }

    /**
     * Logs in on the login form as a user does to a stand-in server that offers the calendar (with the
     * calendar's contacts and the account's mail addresses, which the start fetches before the time
     * zones), and starts the main screen that the form opens, whose start fetches the calendar's data.
     */
    static FragmentActivity logInOnTheLoginForm(MailServer server) throws Exception {
        // Uses the alice/secret account that the servers in these tests are started with.
        return logInOnTheLoginForm(server, "alice", "secret");
    }

    public static FragmentActivity logInOnTheLoginForm(MailServer server, String account, String password) throws Exception {
        // The server is made to advertise each listed API before the form is used, so the login
        // and the start find them.
        List.of("SYNO.Cal.Cal", "SYNO.Cal.Event", "SYNO.Cal.SyncUser", "SYNO.Cal.Timezone", "SYNO.Cal.Contact", "SYNO.Personal.MailAccount",
                "SYNO.Personal.Notification.Mobile").forEach(api -> server.advertise(api, 0));
        // commit writes the flag synchronously, so it is stored before the login form launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        StartApp.online();
        Activity form = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AppLoginActivity.class));
        ((TextView) form.findViewById(R.id.address)).setText("127.0.0.1:" + server.port());
        ((CompoundButton) form.findViewById(R.id.https_switch)).setChecked(false);
        ((TextView) form.findViewById(R.id.account)).setText(account);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.next).performClick();
        // A one-element array lets the lambda keep the intent. Because main[0] is checked first,
        // no further started activities are taken from the queue once one is captured.
        Intent[] main = new Intent[1];
        waitFor(() -> main[0] != null || (main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Robolectric only records the started intent, so the main screen is launched from it
        // here.
        return (FragmentActivity) StartApp.launch(main[0]);
    }

    /** The field as the stand-in server stores it for alice's event of that title, as JSON text ("" before it is there). */
    static String stored(MailServer server, String summary, String field) {
        String json = server.eventJson("alice", summary);
        // Returns the field's JSON text, so a string comes back quoted (a summary of Dentist gives
        // "\"Dentist\""). A field the event lacks gives "null", and an event not yet stored gives
        // "".
        return json == null ? "" : String.valueOf(JsonParser.parseString(json).getAsJsonObject().get(field));
    }

    /** bob's invitation in alice's calendar, an hour long from start, with alice's answer as that status. */
    static void invite(MailWorkEnvironment env, String summary, long start, String status) {
        // The event JSON is built by concatenation: dtend is start plus 3600 (start 1000 gives
        // 4600), bob is the accepted organizer, and alice is an attendee with the given status.
        ok(new CalendarEventCreateWork(env, new CalendarEvent(new Gson().fromJson("{\"summary\":\"" + summary + "\",\"is_all_day\":false,"
                + "\"dtstart\":" + start + ",\"dtend\":" + (start + 3600) + ",\"original_cal_id\":\"/alice/home/\",\"participant\":["
                + "{\"type\":\"dsm\",\"status\":\"accepted\",\"user_name\":\"bob\",\"role\":\"organizer\",\"email\":\"bob@localhost\"},"
                + "{\"type\":\"dsm\",\"status\":\"" + status + "\",\"user_name\":\"alice\",\"role\":\"attendee\",\"email\":\"alice@localhost\"}]}",
                CalendarEventVo.class)), null));
    }

    static void ok(AbstractWork<?> work) {
        work.doWork();
        // The failure message is the work's exception as text, or "null" when it has none.
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
    }

    private void openCalendarTab() throws Exception {
        main = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager2) main.findViewById(R.id.root_view_pager)).setCurrentItem(1, false);
        // ViewPager2's fragment adapter tags its pages "f" plus the item id, so f1 is the page
        // whose id is 1.
        waitFor(() -> (host = main.getSupportFragmentManager().findFragmentByTag("f1")) != null);
    }

    private void show(CalendarDisplayMode mode) throws InterruptedException {
        new ViewModelProvider(main).get(CalendarDrawerViewModel.class).dispatch(new CalendarDrawerIntent.SetDisplayMode(mode, false));
        // The wait ends once host has a fragment in container_primary for the new mode.
        waitFor(() -> host.getChildFragmentManager().findFragmentById(R.id.container_primary) != null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 rounds, each advancing the looper 200 ms and sleeping 100 ms of real
        // time, which is at most 30 s of sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // A final 500 ms of looper time lets work set off by the change settle, and the last check
        // fails the test if the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void anEventMadeOnTheEditScreenIsOnTheServerAndItsDetailEditsAndDeletesIt() throws Exception {
        openCalendarTab();
        // The floating button opens the edit screen that save waits for.
        main.findViewById(R.id.fab).performClick();
        save("Dentist");
        // Equality with a one-item list also proves no second event was created.
        waitFor(() -> server.eventSummaries("alice").equals(List.of("Dentist")));
        show(CalendarDisplayMode.AGENDA_VIEW);
        waitFor(() -> StartApp.texts(host.getView()).contains("Dentist"));

        // clickEvent returns true only if a matching row was found and its container's click
        // reached a listener.
        assertTrue(clickEvent(host.getView(), "Dentist"));
        waitFor(() -> shown("CALENDAR_DETAIL") != null && StartApp.texts(shown("CALENDAR_DETAIL").getView()).contains("Dentist"));
        toolbar("CALENDAR_DETAIL").getMenu().performIdentifierAction(R.id.action_edit, 0);
        save("Dentist at 9");
        // The server then holds only the new title, so the edit replaced the event rather than
        // adding one.
        waitFor(() -> server.eventSummaries("alice").equals(List.of("Dentist at 9")));

        toolbar("CALENDAR_DETAIL").getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The idle lets the delete confirmation show before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.eventSummaries("alice").isEmpty());
        // The agenda must also drop the deleted event from its texts, not just the server.
        waitFor(() -> !StartApp.texts(host.getView()).contains("Dentist at 9"));
    }

    private Fragment shown(String tag) {
        // Returns null until a screen with that tag has been added under host.
        return host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private Toolbar toolbar(String tag) {
        return shown(tag).getView().findViewById(R.id.toolbar);
    }

    /** Types the title into the edit screen that shows (its toolbar on top) and saves it. */
    private void save(String title) throws InterruptedException {
        waitFor(() -> shown("CALENDAR_EDIT") != null && shown("CALENDAR_EDIT").getView() != null);
        Rect bar = new Rect();
        Rect summary = new Rect();
        // Both rects must be visible, and the toolbar's bottom must be at or above the title
        // field's top, so the toolbar does not cover the field.
        assertTrue(toolbar("CALENDAR_EDIT").getGlobalVisibleRect(bar) && shown("CALENDAR_EDIT").getView().findViewById(R.id.et_summary).getGlobalVisibleRect(summary));
        assertTrue(bar.bottom <= summary.top);
        ((EditText) shown("CALENDAR_EDIT").getView().findViewById(R.id.et_summary)).setText(title);
        shadowOf(Looper.getMainLooper()).idle();
        // On the edit screen the same action_edit menu id is the one that saves.
        toolbar("CALENDAR_EDIT").getMenu().performIdentifierAction(R.id.action_edit, 0);
    }

    /** Clicks the agenda item whose title is the given text. */
    static boolean clickEvent(View view, String title) {
        // A match is an event_title TextView whose text equals title; the click goes to the
        // container found through that title's parent.
        if (view.getId() == R.id.event_title && title.contentEquals(((TextView) view).getText())) {
            return ((View) view.getParent()).findViewById(R.id.container).performClick();
        }
        // Searches children depth first and stops at the first match, so only one row is clicked.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickEvent(((ViewGroup) view).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }
}
