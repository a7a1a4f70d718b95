/*
 * Drives DocActivity and LoginSettingsActivity through StartApp under Robolectric and checks what
 * each list entry opens. On the default phone layout the test clicks rows of the fragment tagged
 * "PrefsFragment" and pops the back stack by hand between the two clicks. On a sw720dp-land tablet
 * it reads the activity's own header list and calls onHeaderClick instead. Fragment changes are
 * committed on the paused main looper, so every click that changes fragments is followed by idle
 * before find looks up the shown fragment by type.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.sylib.ui3.feedback.SupportFragment;
import com.zalvono.sylib.ui3.help.HelpFragment;
import com.zalvono.sylibx.applog.ui.AppLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The preference-activity screens. The help screen: its Help entry shows the help page, its Feedback
 * entry leads to the app's log. The login settings: their entry opens the certificate screen.
 */
@RunWith(StartApp.Runner.class)
public class DocActivityTest {

    @Test
    public void onAPhoneTheEntriesOpenTheHelpPageAndTheFeedbackRoute() throws Exception {
        DocActivity activity = (DocActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), DocActivity.class));
        assertEquals(activity.getString(R.string.document), activity.getTitle().toString());
        PreferenceFragment entries = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("PrefsFragment");
        ListView list = entries.getView().findViewById(android.R.id.list);
        // Two rows: Help at position 0 and Feedback at position 1, the positions the clicks below
        // use.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0); // Help
        // The click only queues a fragment transaction; without advancing the looper, find would
        // not see HelpFragment yet.
        idle();
        HelpFragment help = find(activity, HelpFragment.class);
        assertTrue(help.isAdded());
        // The help fragment's view is cast to a WebView, and its shadow records the last URL it
        // loaded; the page must be served over HTTPS.
        String page = shadowOf((WebView) help.getView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://"));

        // What back does (Robolectric's back finishes the activity without asking the fragments).
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // Lets the entries fragment come back after the pop; its list is then looked up again, so
        // the click goes to the view now attached.
        idle();
        list = entries.getView().findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1); // Feedback
        idle();
        SupportFragment support = find(activity, SupportFragment.class);
        ListView feedback = support.getView().findViewById(android.R.id.list);
        // The shadow records started intents instead of launching them, so the first feedback
        // row's target is read from getNextStartedActivity.
        feedback.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppLogActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheEntriesAreHeadersAndTheFirstIsShown() throws Exception {
        DocActivity activity = (DocActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), DocActivity.class));
        // On a large landscape screen the entries are headers in the activity's own list adapter,
        // and the first header's fragment is shown without any click.
        assertEquals(2, activity.getListAdapter().getCount());
        assertTrue(find(activity, HelpFragment.class).isAdded());

        // Position 1 is the Feedback header, which replaces the help pane with SupportFragment.
        activity.onHeaderClick((android.preference.PreferenceActivity.Header) activity.getListAdapter().getItem(1), 1);
        idle();
        assertTrue(find(activity, SupportFragment.class).isAdded());
    }

    @Test
    public void theLoginSettingsEntryOpensTheTrustedCertificates() throws Exception {
        LoginSettingsActivity activity = (LoginSettingsActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), LoginSettingsActivity.class));
        assertEquals(activity.getString(R.string.login_settings), activity.getTitle().toString());
        ListView list = activity.getListView();
        // The login settings list holds a single entry.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificateManageActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns the first fragment of the given type in the framework fragment manager; when none
     * matches, assertNotNull on null fails the test with the type's name, so the final return is
     * not reached.
     */
    private static <T extends Fragment> T find(DocActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        assertNotNull("no " + type.getSimpleName() + " shown", null);
        return null;
    }

    private static void idle() {
        // Advances Robolectric's paused main looper by one second, running the posted tasks that
        // fall due in that time, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
