package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.ThreadListScreenTest.find;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.runUntil;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.ui3.widgets.ReSelectableSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

/** Selecting threads in the main screen's list and acting on them (a class of its own: the app's singletons are static). */
@RunWith(StartApp.Runner.class)
public class ThreadListSelectionTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ThreadListSelectionTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A long press selects that thread alone, its check over its avatar, and a second adds one, chosen rows readable in either theme; the spinner selects and clears all when chosen; Delete moves just the chosen threads, leaves selection mode, and its undo brings them back. */
    @Test
    public void aLongPressSelectsOneThreadAndDeleteActsOnTheChosenOnes() throws Exception {
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        server.deliverMail("\"Dave\" <dave@example.org>", "alice", "Build report", "<p>All green</p>");
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        View list = main.findViewById(R.id.rv_thread_list);
        runUntil(() -> StartApp.texts(list).containsAll(List.of("Lunch?", "Build report")));

        longPress(list, "Lunch?");
        View avatar = ((View) withText(list, "Lunch?").getParent()).findViewById(R.id.cv_name);
        View check = avatar.findViewById(R.id.iv_check); // the check over the whole avatar
        assertEquals(List.of(View.VISIBLE, avatar.getWidth(), avatar.getHeight()), List.of(check.getVisibility(), check.getWidth(), check.getHeight()));
        ReSelectableSpinner spinner = find(main.getWindow().getDecorView(), ReSelectableSpinner.class);
        assertEquals("1 selected", ((TextView) spinner.getSelectedView()).getText().toString());
        longPress(list, "Build report");
        assertEquals("2 selected", ((TextView) spinner.getSelectedView()).getText().toString());
        // The rows' fill as the list gets it in the dark theme: chosen or pressed, apart from the page and under texts that read.
        Configuration dark = new Configuration(main.getResources().getConfiguration());
        dark.uiMode = Configuration.UI_MODE_NIGHT_YES;
        Context night = main.createConfigurationContext(dark);
        Drawable fill = night.getResources().getDrawable(R.drawable.listitem_background, null);
        for (int state : new int[] {android.R.attr.state_activated, android.R.attr.state_pressed}) {
            fill.setState(new int[] {state});
            int color = ((GradientDrawable) fill.getCurrent()).getColor().getDefaultColor();
            assertTrue(color != night.getColor(R.color.LC12) && ColorUtils.calculateContrast(night.getColor(R.color.subject_normal), color) >= 4.5);
        }
        assertNotEquals(android.graphics.Color.WHITE, ((TextView) withText(main.findViewById(R.id.action_layout), "Archive")).getCurrentTextColor()); // the bottom menu's words on the white list
        choose(spinner, "Select all"); // with the welcome mail: three
        assertEquals("3 selected", ((TextView) spinner.getSelectedView()).getText().toString());
        choose(spinner, "Deselect all"); // nothing left selected: selection mode ends
        assertTrue(!spinner.isShown() && !main.findViewById(R.id.action_layout).isShown());

        longPress(list, "Lunch?");
        longPress(list, "Build report");
        ((ActionMenuView) main.findViewById(R.id.action_layout)).getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        runUntil(() -> ReadingActionsTest.inbox("Lunch?") == null && ReadingActionsTest.inbox("Build report") == null);
        assertTrue(ReadingActionsTest.inbox("Lunch?") == null && ReadingActionsTest.inbox("Build report") == null && ReadingActionsTest.inbox("Welcome") != null);
        assertTrue(!main.findViewById(R.id.action_layout).isShown());
        runUntil(() -> withText(main.getWindow().getDecorView(), "Undo") != null);
        withText(main.getWindow().getDecorView(), "Undo").performClick();
        runUntil(() -> StartApp.texts(list).containsAll(List.of("Lunch?", "Build report")));
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).containsAll(List.of("Lunch?", "Build report")));
        assertTrue(ReadingActionsTest.inbox("Lunch?") != null && ReadingActionsTest.inbox("Build report") != null);
    }

    /** Long-presses the row that shows that text. */
    static void longPress(View list, String text) {
        View row = withText(list, text);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the spinner's list and taps the entry with that text, as a user chooses. */
    static void choose(Spinner spinner, String text) {
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView entries = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < entries.getCount(); i++) {
            if (text.equals(entries.getItemAtPosition(i))) entries.performItemClick(entries.getChildAt(i), i, entries.getItemIdAtPosition(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
