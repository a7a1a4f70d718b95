/*
 * Drives the app's settings screens under Robolectric against a local MailServer that setUp starts
 * with the single account alice and logs into, and that tearDown stops after each test. Each test
 * opens a screen through open, or launches a preference activity directly, then clicks its views
 * and lets the main looper run with idle or runUntil. It then checks the result where the app
 * keeps it: the signature, template and swipe utility singletons, PreferenceUtilities, or the auto
 * reply setting the server itself holds, which forwardReply fetches. Dialogs are read through
 * ShadowDialog's latest dialog, so every click that opens one must be followed by idling before
 * the dialog is read.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.preference.SwipePreferenceUtils;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.providers.QuickTemplateUtils;
import com.zalvono.dsmail.providers.SignatureUtils;
import com.zalvono.dsmail.widget.swipe.ThreadSwipeActionCategory;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.applog.ui.AppLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The settings hub and its screens: signature, auto reply, quick templates, and the local swipe and viewer choices. */
@RunWith(StartApp.Runner.class)
public class SettingsScreensTest {
    /**
     * Created anew for each test in setUp; forwardReply builds its URLs from this server's
     * baseUrl.
     */
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // The account map gives the server the alice/secret pair that forwardReply also uses for
        // its own login.
        server = MailServer.start(0, Map.of("alice", "secret"));
        // Logging in before every test gives the settings screens an account whose settings they
        // load and save.
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        // Stopping here frees the server, so the next test's setUp starts with a fresh one.
        server.stop();
    }

    @Test
    public void theMobileSignatureTypedInItsScreenIsKeptAsTheChosenSignature() throws Exception {
        DialogFragment screen = open("signature", "manage_signature");
        // The mobile type is chosen first, and its signature is then edited in the dialog that the
        // next click opens.
        screen.requireView().findViewById(R.id.type_mobile).performClick();
        screen.requireView().findViewById(R.id.mobile_signature).performClick();
        idle();
        // The idle above lets the signature dialog show, so it is the latest dialog when read
        // here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.syet_signature)).setText("Sent from my phone");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.requireDialog().onBackPressed(); // leaving the screen saves the chosen type
        idle();
        // Both values are read back from the SignatureUtils singleton, where the screen stores
        // them.
        assertEquals(SignatureUtils.SignatureType.MOBILE, SignatureUtils.INSTANCE.querySignatureType());
        assertEquals("Sent from my phone", SignatureUtils.INSTANCE.queryMobileSignature());
    }

    @Test
    public void autoReplyTurnedOnWithATextAndADateRangeIsSavedToTheServer() throws Exception {
        View screen = open("auto_reply", "manage_auto_reply").requireView();
        // This waits until the progress bar is hidden, so the clicks below act on a screen that
        // has finished loading the setting.
        runUntil(() -> screen.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        screen.findViewById(R.id.switch_button).performClick();
        idle();
        // The begin and end time rows are clicked before the end date text, which opens the date
        // picker read below.
        screen.findViewById(R.id.begin_time_layout).performClick();
        screen.findViewById(R.id.end_time_layout).performClick();
        screen.findViewById(R.id.end_date_text).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero based, hence the +1 here and the -1 when writing back. For
        // example, day 28 at month index 2 (March) plus seven days becomes 4 April, which is set
        // as index 3.
        LocalDate end = LocalDate.of(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth() + 1,
                picker.getDatePicker().getDayOfMonth()).plusDays(7);
        picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((TextView) screen.findViewById(R.id.title_input)).setText("Away");
        ((TextView) screen.findViewById(R.id.message_input)).setText("Back on Monday");
        idle();
        screen.findViewById(R.id.save_button).performClick();
        // The condition polls forwardReply, which logs in over HTTP on every call, until the
        // server's JSON shows both the enabled flag and the message.
        runUntil(() -> forwardReply().contains("\"reply_enable\":true") && forwardReply().contains("\"message\":\"Back on Monday\""));
        // The (?s) flag lets .* span line breaks. If the key is absent, replaceAll leaves the
        // whole text and parseLong throws, which fails the test.
        long begin = Long.parseLong(forwardReply().replaceAll("(?s).*\"reply_begin_time\":(\\d+).*", "$1"));
        long until = Long.parseLong(forwardReply().replaceAll("(?s).*\"reply_end_time\":(\\d+).*", "$1"));
        // The span is compared in seconds, 604800 for seven days, so the check holds only if the
        // stored range is longer than a week.
        assertTrue(begin + " to " + until, begin > 0 && until - begin > Duration.ofDays(7).toSeconds());
    }

    @Test
    public void repliesForChosenSendersAreListedAndASecondOneForTheSameSenderIsRefused() throws Exception {
        DialogFragment screen = open("auto_reply", "manage_auto_reply");
        RecyclerView list = screen.requireView().findViewById(R.id.custom_source_list);
        // The list is only used after loading ends, so its child count starts from the loaded
        // replies.
        runUntil(() -> screen.requireView().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        addCustomReply(screen, "carol@example.org", "Hi Carol");
        // The RecyclerView's child count is the number of rows it shows, so each wait ends once
        // the new reply is listed.
        runUntil(() -> list.getChildCount() == 1);
        addCustomReply(screen, "dave@example.org", "Hi Dave");
        runUntil(() -> list.getChildCount() == 2);
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).containsAll(List.of("Hi Carol", "Hi Dave")));

        // A second reply for carol's address should bring up the duplicate warning instead of
        // adding a row.
        addCustomReply(screen, "carol@example.org", "Hi again");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(warning.getWindow().getDecorView()).contains(
                screen.getString(R.string.auto_reply_mail_already_exist, "carol@example.org")));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the server refuses it too
        // The wait ends when a dialog other than the warning is showing.
        runUntil(() -> ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
        // Each child fragment is cast to DialogFragment and dismissed, closing the edit pages left
        // open after the refusal.
        screen.getChildFragmentManager().getFragments().forEach(edit -> ((DialogFragment) edit).dismiss());
        idle();
        // The list still holds exactly the two earlier rows after the refused attempt.
        assertEquals(2, list.getChildCount());
        assertFalse(StartApp.texts(list).contains("Hi again"));
    }

    /** Adds a reply for one sender in the auto reply screen's edit page, as its add button opens it. */
    private static void addCustomReply(DialogFragment screen, String sender, String subject) {
        screen.requireView().findViewById(R.id.add_source_button).performClick();
        idle();
        // The newest child fragment is taken as the edit page the add button just opened, so this
        // relies on it being last in the manager's list.
        List<Fragment> pages = screen.getChildFragmentManager().getFragments();
        View edit = pages.get(pages.size() - 1).requireView();
        ((TextView) edit.findViewById(R.id.mail_input)).setText(sender);
        ((TextView) edit.findViewById(R.id.title_input)).setText(subject);
        idle();
        // The idle above lets the typed texts settle before done reads them.
        edit.findViewById(R.id.btn_done).performClick();
        idle();
    }

    @Test
    public void aQuickTemplateAddedInItsScreenIsOfferedToTheComposer() throws Exception {
        View screen = open("quick_template", "manage_quick_templates").requireView();
        TextView add = screen.findViewById(R.id.et_add_quick_template);
        add.setText("On my way");
        // Only a key-down ENTER event is sent, and that alone submits the typed text.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // The stored templates are read back through QuickTemplateUtils with the screen's context,
        // and the array is wrapped as a list for contains.
        assertTrue(Arrays.asList(QuickTemplateUtils.INSTANCE.queryQuickTemplateDataSet(screen.getContext())
                .getQuickTemplateArray()).contains("On my way"));
    }

    @Test
    public void localChoicesAreStoredWhereTheMailScreensReadThem() throws Exception {
        // Swipe: the left swipe of the thread list, chosen from the swipe screen's list.
        DialogFragment swipe = open("swipe_options", "manage_swipe_options");
        swipe.requireView().findViewById(R.id.left_first_button).performClick();
        // The option's position is taken from the same option list the dialog shows, so the
        // clicked row is Move.
        chooseInLatestDialog(ThreadSwipeActionCategory.Companion.getThreadSwipeActionOptions().indexOf(ThreadSwipeActionCategory.Move));
        // The back press saves the choice, and the first entry of the left action list is then
        // Move.
        swipe.requireDialog().onBackPressed();
        idle();
        assertEquals(ThreadSwipeActionCategory.Move, SwipePreferenceUtils.INSTANCE.loadLeftActionList(RuntimeEnvironment.getApplication()).get(0));

        // Viewer: what follows a delete or archive in the message viewer, and where a mail's new events go (the account's own).
        FragmentActivity viewer = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                DisplayPreferenceActivity.class).putExtra("fragment_type", "email_viewer"));
        // Both preference activities host their PreferenceFragmentCompat under the tag
        // PrefsFragment.
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) viewer.getSupportFragmentManager().findFragmentByTag("PrefsFragment");
        ListPreference after = prefs.findPreference(PreferenceUtilities.PREF_ACTION_AFTER_DELETE_OR_ARCHIVE);
        after.performClick();
        idle();
        // findIndexOfValue turns the stored value into the row position of the list dialog.
        chooseInLatestDialog(after.findIndexOfValue(PreferenceUtilities.PREF_ACTION_RETURN_TO_LIST));
        // No back press is needed here: the value is read straight after the row is clicked.
        assertEquals(PreferenceUtilities.PREF_ACTION_RETURN_TO_LIST, PreferenceUtilities.getLeaveOrNextAfterAction());
        ListPreference calendar = prefs.findPreference(PreferenceUtilities.PREF_DEFAULT_CALENDAR);
        calendar.performClick();
        // chooseInLatestDialog idles first, so the calendar dialog opened by the click above shows
        // before it is read.
        chooseInLatestDialog(calendar.findIndexOfValue(PreferenceUtilities.DEFAULT_CALENDAR__LOCAL_CALENDAR));
        assertEquals(PreferenceUtilities.PreferenceCalendarType.LocalCalendar, PreferenceUtilities.getDefaultCalendar());
    }

    @Test
    public void theHubShowsTheCacheSizeAndThreeTapsOnVersionOpenTheAppLog() throws Exception {
        FragmentActivity hub = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                SettingsActivity.class).putExtra(SettingsActivity.ARG_IS_LOGIN, true));
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) hub.getSupportFragmentManager().findFragmentByTag("PrefsFragment");
        Preference cache = prefs.findPreference("cache_management");
        // Scrolling binds the cache row, so its title and summary appear among the list view's
        // texts.
        prefs.scrollToPreference(cache);
        idle();
        List<String> shown = StartApp.texts(prefs.getListView());
        String size = String.valueOf(cache.getSummary());
        // The summary must be non-empty, and both it and the cache title must be among the shown
        // texts.
        assertTrue(shown.toString(), !size.isEmpty() && shown.containsAll(List.of(hub.getString(R.string.pref_title_cache), size)));

        Preference version = prefs.findPreference("version");
        // Three taps on the version row come before the log row is clicked.
        for (int tap = 0; tap < 3; tap++) {
            version.performClick();
        }
        idle();
        prefs.findPreference("log").performClick();
        // The application shadow records started activities, so the next one is the app log screen
        // that the log row opened.
        assertEquals(AppLogActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Idles so a pending list dialog shows, then clicks the row at position (passed as both
     * position and id) on the latest AlertDialog. It idles again so the choice's listeners run
     * before callers assert.
     */
    private static void chooseInLatestDialog(int position) {
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * Launches DisplayFragmentActivity with the screen type and returns the fragment registered
     * under tag. If no fragment has that tag the result is null, and callers' requireView then
     * throws.
     */
    private static DialogFragment open(String type, String tag) throws Exception {
        FragmentActivity activity = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                DisplayFragmentActivity.class).putExtra("fragment_type", type));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The auto reply setting as the server holds it, read over its web API apart from the app. */
    private String forwardReply() {
        // Logs in over the web API with alice's credentials apart from the app's session, so the
        // read shows what the server stored.
        try (var in = new URL(server.baseUrl() + "webapi/entry.cgi?api=SYNO.API.Auth&method=login&version=3&account=alice&passwd=secret").openStream()) {
            // The session id is cut from the login JSON by regex and then passed as _sid to the
            // setting request.
            String sid = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*\"sid\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            try (var setting = new URL(server.baseUrl() + "webapi/entry.cgi?api=SYNO.MailClient.Setting.ForwardReply&method=get&_sid=" + sid).openStream()) {
                return new String(setting.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any I/O or parse error becomes an AssertionError, failing the test even inside
            // runUntil's condition.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Advances the main looper by one second, running posted tasks and any delayed ones due
        // within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Checks the condition before each round, so an already true condition returns at once. Each
     * round advances the looper by 100 ms and sleeps 20 ms of real time so background network
     * threads can progress. It fails with "timed out" after 30 s of wall-clock time.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
