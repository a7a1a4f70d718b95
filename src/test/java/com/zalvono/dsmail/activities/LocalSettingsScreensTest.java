/*
 * Checks that choices made on settings screens are stored where the rest of the app reads them:
 * CalendarPreferenceUtils, PreferenceUtilities, ShareAnalyticUtils and
 * NotificationPreferenceHelper. Each test opens its screen through open, which launches
 * DisplayPreferenceActivity or DisplayFragmentActivity with a fragment_type extra and returns the
 * fragment by tag. The test then clicks preferences or drives dialogs, idling the main looper
 * before it reads the stored value. A local mail server with one account runs for each test, with
 * the app logged in. The priority-mailbox test depends on it, because turning that option on
 * contacts the server, and it stops the server part way.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.adapters.PersonalizeToolbarAdapter;
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils;
import com.zalvono.dsmail.model.preference.NotificationPreferenceHelper;
import com.zalvono.dsmail.model.preference.ShareAnalyticUtils;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.util.PersonalizeToolbarHelper;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The settings screens whose choices the app keeps on the device: toolbar, calendar and mail notifications, mailbox customization, analytics. */
@RunWith(StartApp.Runner.class)
@SuppressWarnings("unchecked")
public class LocalSettingsScreensTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDailySummaryTimeAndSwitchAreStoredWhereTheAlarmsReadThem() throws Exception {
        PreferenceFragmentCompat screen = open(DisplayPreferenceActivity.class, "calendar_notifications", "PrefsFragment");
        // The toolbar title must be this screen's own string, not a generic settings title.
        assertEquals(screen.getString(R.string.calendar_notification_methods), ((Toolbar) screen.requireActivity().findViewById(R.id.toolbar)).getTitle().toString()); // its own title
        Preference time = screen.findPreference("calendar_daily_notification_time_entry");
        time.performClick();
        idle();
        // The time preference opens a platform TimePickerDialog; updateTime sets 7:30 directly,
        // and the positive button saves it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LocalTime.of(7, 30), CalendarPreferenceUtils.INSTANCE.getDailyNotifyTime());

        // One click must turn the summary off, so the switch starts on, and turning it off also
        // hides the time entry.
        screen.findPreference("enable_calendar_daily_notification").performClick();
        idle();
        assertFalse(PreferenceUtilities.INSTANCE.getEnableCalendarDailyNotify());
        assertFalse("the time is hidden with the summary off", time.isVisible());
    }

    @Test
    public void mailboxCustomizationChoicesAreStoredWhereTheMailScreensReadThem() throws Exception {
        PreferenceFragmentCompat screen = open(DisplayPreferenceActivity.class, "mailbox_customization", "PrefsFragment");
        ListPreference lines = screen.findPreference("preview_lines");
        // Opening the ListPreference shows an AlertDialog list, and the row clicked is found by
        // the entry value "3" rather than by a fixed position.
        lines.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, lines.findIndexOfValue("3"), 3);
        idle();
        assertEquals(3, PreferenceUtilities.getPreviewLines());

        // The priority mailbox switch fetches the server's priority mailboxes and stays on when that succeeds.
        screen.findPreference("enable_priority_mailbox").performClick();
        // Success is signalled by a toast with this string, shown only after the server call
        // returns, so the test polls for it.
        String enabled = App.getInstance().getString(R.string.priority_mailbox_enabled);
        runUntil(() -> enabled.equals(ShadowToast.getTextOfLatestToast()));
        // The priority flag is read per mail work environment, the one taken from StatusManager.
        MailWorkEnvironment env = StatusManager.getMailWorkEnvironmentInstance();
        assertTrue(PreferenceUtilities.INSTANCE.getEnablePriorityMailbox(env));

        // Off, then on again while the server can't be reached: the switch goes back off.
        screen.findPreference("enable_priority_mailbox").performClick();
        idle();
        // With the server stopped, the fetch triggered by the next click must fail.
        server.stop();
        screen.findPreference("enable_priority_mailbox").performClick();
        // Right after the click the flag already reads on; only the failed fetch turns it back
        // off. This order shows the flag is set first and reverted later.
        assertTrue(PreferenceUtilities.INSTANCE.getEnablePriorityMailbox(env));
        runUntil(() -> !PreferenceUtilities.INSTANCE.getEnablePriorityMailbox(env));
    }

    @Test
    public void anActionDraggedToTheTopOfTheToolbarListIsShownInTheViewerToolbar() throws Exception {
        DialogFragment screen = open(DisplayFragmentActivity.class, "personalize_toolbar", "manage_personalize_toolbar");
        RecyclerView list = screen.requireView().findViewById(R.id.rv_actions);
        // The RecyclerView's adapter is wrapped by the drag-and-drop library; findWrappedAdapter
        // unwraps it to the app's own adapter.
        PersonalizeToolbarAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), PersonalizeToolbarAdapter.class);
        int unread = adapter.getItemList().indexOf(PersonalizeToolbarHelper.Item.UNREAD);
        // Calls the move and drag-finished callbacks directly, from Unread's current index to 0,
        // instead of simulating touch events.
        adapter.onMoveItem(unread, 0); // what a drag of Unread to the top ends in
        adapter.onItemDragFinished(unread, 0, true);
        screen.requireDialog().onBackPressed(); // leaving the screen saves the order
        idle();
        List<PersonalizeToolbarHelper.Item> stored = PreferenceUtilities.getPersonalizeToolbar();
        assertEquals(PersonalizeToolbarHelper.Item.UNREAD, stored.get(0));
        // Unread now sits on the top line, and Delete, pushed down by one place, moves into More.
        assertFalse(PersonalizeToolbarHelper.isMenuItemInMore(R.id.menu_item_unread, stored));
        assertTrue("the first line keeps three icons", PersonalizeToolbarHelper.isMenuItemInMore(R.id.menu_item_delete, stored));
    }

    @Test
    public void theAnalyticsChoiceIsStoredWhereTheAppReadsIt() throws Exception {
        DialogFragment screen = open(DisplayFragmentActivity.class, "share_analytics", "manage_share_analytics");
        // The dialog hosts the preference screen as its first child fragment.
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) screen.getChildFragmentManager().getFragments().get(0);
        TwoStatePreference share = prefs.findPreference("gdpr_udc_enabled");
        // Sharing starts off, so one click must turn it on.
        assertFalse(share.isChecked());
        share.performClick();
        idle();
        assertTrue(ShareAnalyticUtils.isEnableShareAnalytics(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theNotificationTogglesAreStoredWhereTheNotificationHelperReadsThem() throws Exception {
        PreferenceFragmentCompat screen = open(DisplayPreferenceActivity.class, "mail_notifications", "PrefsFragment");
        // The helper reads the stored values on its own, without the screen.
        NotificationPreferenceHelper helper = new NotificationPreferenceHelper(RuntimeEnvironment.getApplication());
        screen.findPreference("notification_sound").performClick();
        screen.findPreference("notification_vibration").performClick();
        idle();
        // Sound starts off and vibration on, so one click on each flips them to true and false.
        assertTrue(helper.getNotificationSound());
        assertFalse(helper.getNotificationVibration());
    }

    /** Opens a settings screen as the settings list does: the host activity with its fragment_type. */
    private static <T extends Fragment> T open(Class<?> host, String type, String tag) throws Exception {
        // The cast to T is unchecked: a wrong tag yields null, and a wrong type fails with a
        // ClassCastException where the caller assigns the result.
        FragmentActivity activity = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), host).putExtra("fragment_type", type));
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Same polling as elsewhere: a 30-second wall-clock deadline, with the looper advanced 100
        // ms per pass so results posted by background work arrive.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
