package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.allRows;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.clickable;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.find;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.fragment;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.runUntil;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.threadListPage;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.withText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The thread list and the drawer's labels with threads that carry labels. */
@RunWith(StartApp.Runner.class)
public class ThreadLabelsScreenTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ThreadLabelsScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Two of three Inbox threads labelled by another client (one with two labels) are listed with
     * their label tags; a thread that the app labels itself is still listed after a refresh; the
     * drawer's Labels group lists both labels, each with its threads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts laid out as the app lays them out
    public void threadsWithLabelsAreListedInTheInboxAndUnderTheirLabels() throws Exception {
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>"); // thread 2
        server.deliverMail("\"Dave\" <dave@example.org>", "alice", "Report", "<p>Due on Friday, with the figures of the quarter and the notes of the last meeting</p>"); // thread 3, its preview longer than a line
        String sid = webApi("api=SYNO.API.Auth&method=login&version=3&account=alice&passwd=secret").replaceAll("(?s).*\"sid\":\"([^\"]+)\".*", "$1");
        String urgent = webApi("api=SYNO.MailClient.Label&method=create&version=1&name=Urgent&_sid=" + sid).replaceAll("\\D", "");
        String later = webApi("api=SYNO.MailClient.Label&method=create&version=1&name=Later&_sid=" + sid).replaceAll("\\D", "");
        webApi("api=SYNO.MailClient.Thread&method=add_label&version=1&id=[2,3]&label_id=[" + urgent + "]&_sid=" + sid);
        webApi("api=SYNO.MailClient.Thread&method=add_label&version=1&id=[3]&label_id=[" + later + "]&_sid=" + sid);

        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        runUntil(() -> labelTags(main).size() == 3);
        assertEquals(Map.of("Welcome", "", "Lunch?", "Urgent", "Report", "Urgent Later"), labelTags(main));
        // Preview lines "Lines: 0" (Settings > Mailbox customization): the rows are laid out again, each without a preview.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(PreferenceUtilities.PREF_PREVIEW_LINES, "0").commit();
        assertEquals(Map.of("Welcome", "", "Lunch?", "Urgent", "Report", "Urgent Later"), labelTags(main));
        rows(main).values().forEach(row -> assertEquals(0, row.findViewById(R.id.tv_body_preview).getHeight()));

        // The app labels Welcome "Later" from its row's Label action, then the list is refreshed.
        clickable(withText(rows(main).get("Welcome"), main.getString(R.string.action_label))).performClick();
        runUntil(() -> fragment(main.getSupportFragmentManager(), ChooseMultiLabelFragment.class) != null);
        View chooser = fragment(main.getSupportFragmentManager(), ChooseMultiLabelFragment.class).requireView();
        runUntil(() -> withText(chooser, "Later") != null);
        clickable(withText(chooser, "Later")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("the chosen label is marked", mark(chooser, "Urgent"), mark(chooser, "Later"));
        find(chooser, Toolbar.class).getMenu().performIdentifierAction(R.id.action_done, 0);
        runUntil(() -> webApi("api=SYNO.MailClient.Thread&method=get&version=1&id=[1]&_sid=" + sid).contains("\"Later\""));
        threadListPage(main).resetLoader(); // what a pull to refresh runs
        runUntil(() -> "Later".equals(labelTags(main).get("Welcome")));
        assertEquals(Map.of("Welcome", "Later", "Lunch?", "Urgent", "Report", "Urgent Later"), labelTags(main));

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
        RecyclerView drawer = main.findViewById(R.id.rv_slidemenu);
        runUntil(() -> allRows(drawer).containsAll(List.of("Labels", "Urgent", "Later")));
        assertTrue(allRows(drawer).toString(), allRows(drawer).containsAll(List.of("Labels", "Urgent", "Later")));
        MailDrawerScreenTest.choose(drawer, "Urgent");
        runUntil(() -> labelTags(main).keySet().equals(Set.of("Lunch?", "Report")));
        assertEquals(Set.of("Lunch?", "Report"), labelTags(main).keySet());
        MailDrawerScreenTest.choose(drawer, "Later");
        runUntil(() -> labelTags(main).keySet().equals(Set.of("Welcome", "Report")));
        assertEquals(Set.of("Welcome", "Report"), labelTags(main).keySet());
    }

    /** The colour of the chooser's check mark in the label's row. */
    private static int mark(View chooser, String label) {
        ImageView check = clickable(withText(chooser, label)).findViewById(R.id.iv_check);
        return ((GradientDrawable) check.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** The subjects of the listed threads, each with the text of its label tags ("" for none). */
    private static Map<String, String> labelTags(FragmentActivity main) {
        Map<String, String> tags = new HashMap<>();
        rows(main).forEach((subject, row) -> tags.put(subject, ((TextView) row.findViewById(R.id.ltv_label)).getText().toString().trim()));
        return tags;
    }

    /** The rows of the thread list by subject, scrolling it through. */
    private static Map<String, View> rows(FragmentActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_thread_list);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView subject = list.getChildAt(c).findViewById(R.id.tv_subject);
                if (subject != null) rows.put(subject.getText().toString(), list.getChildAt(c));
            }
        }
        return rows;
    }

    /** A call of the server's web API by another client, apart from the app. */
    private String webApi(String query) {
        try (var in = new URL(server.baseUrl() + "webapi/entry.cgi?" + query.replace("[", "%5B").replace("]", "%5D")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
