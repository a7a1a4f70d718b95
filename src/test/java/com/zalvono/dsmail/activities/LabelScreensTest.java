/*
 * Checks that labels and folders can be created, renamed and deleted from their management
 * screens, against a local mail server that each test starts with one account and logs the app in
 * to. Both tests run manage, which opens DisplayFragmentActivity with a fragment_type extra and
 * drives the list fragment's toolbar and its child dialog fragments. After each step, manage polls
 * two things until both agree: the server's own list, fetched over its HTTP web API with a
 * separate login, and the visible view tree. The folder test switches to the night qualifier
 * first, so the colour-contrast checks inside manage run on the dark theme.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.color.MaterialColors;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.fragments.ReadingScreenTest;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Labels and folders managed from their settings screens (DisplayFragmentActivity "label" / "mailbox"). */
@RunWith(StartApp.Runner.class)
public class LabelScreensTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; alice/secret is also the login that
        // serverList uses.
        server = MailServer.start(0, Map.of("alice", "secret"));
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLabelIsCreatedRenamedAndDeletedFromItsScreen() throws Exception {
        manage("label", "manage_label", "create_label", "edit_label", R.id.et_label_name, "SYNO.MailClient.Label");
    }

    @Test
    public void aFolderIsCreatedRenamedAndDeletedFromItsScreen() throws Exception {
        RuntimeEnvironment.setQualifiers("+night"); // the dark theme's dialog and buttons
        manage("mailbox", "manage_mailbox", "create_mailbox", "edit_mailbox", R.id.et_mailbox_name, "SYNO.MailClient.Mailbox");
    }

    /**
     * Creates "Trips" from the toolbar's create icon (DONE dimmed until a name is typed), renames it "Travel", deletes it
     * (the confirmation's OK, and the dialogs' links, radio buttons and date picker buttons and selected day, readable on the dialog);
     * checks the server and the list shown after each step.
     */
    private void manage(String type, String listTag, String createTag, String editTag, int nameId, String api) throws Exception {
        FragmentActivity activity = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                DisplayFragmentActivity.class).putExtra("fragment_type", type));
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag(listTag);
        Toolbar toolbar = list.requireView().findViewById(R.id.toolbar);
        assertTrue(toolbar.findViewById(R.id.action_create_item) != null && ReadingScreenTest.onBar(toolbar, R.id.action_create_item) >= 3); // its icon on the bar
        toolbar.getMenu().performIdentifierAction(R.id.action_create_item, 0);
        idle();
        View form = list.getChildFragmentManager().findFragmentByTag(createTag).requireView();
        TextView done = form.findViewById(R.id.btn_done);
        // The Cancel colour is the reference: DONE must differ from it while the name is empty and
        // match it once a name is typed.
        int cancelColour = ((TextView) form.findViewById(R.id.btn_cancel)).getCurrentTextColor();
        assertNotEquals(cancelColour, done.getCurrentTextColor());
        ((TextView) form.findViewById(nameId)).setText("Trips");
        assertEquals(cancelColour, done.getCurrentTextColor());
        done.performClick();
        // The create request runs off the main thread, so the test polls. The quotes make it match
        // a JSON string value exactly, not the name inside a longer one.
        runUntil(() -> serverList(api).contains("\"Trips\"") && withText(list.requireView(), "Trips") != null);

        // The found text view may carry no click listener itself; clickable climbs to the ancestor
        // row that has one.
        clickable(withText(list.requireView(), "Trips")).performClick();
        idle();
        // The edit dialog is a child fragment of the list, so it is found in the list's child
        // fragment manager after idling.
        DialogFragment edit = (DialogFragment) list.getChildFragmentManager().findFragmentByTag(editTag);
        ((TextView) edit.requireView().findViewById(nameId)).setText("Travel");
        edit.requireView().findViewById(R.id.btn_done).performClick();
        runUntil(() -> serverList(api).contains("\"Travel\"") && withText(list.requireView(), "Travel") != null);
        // Renaming must replace the server entry, not add a second one.
        assertFalse(serverList(api).contains("\"Trips\""));

        clickable(withText(list.requireView(), "Travel")).performClick();
        idle();
        edit = (DialogFragment) list.getChildFragmentManager().findFragmentByTag(editTag);
        ((Toolbar) edit.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        // Delete asks for confirmation in an AlertDialog, taken as the latest dialog Robolectric
        // recorded.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TypedValue background = new TypedValue();
        // Resolves the dialog theme's background colour; passing true follows references so the
        // final colour value ends up in data.
        confirm.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // 4.5:1 is the WCAG contrast minimum for normal text; the selected-day check below uses
        // 3:1, the minimum for non-text elements.
        assertTrue(ColorUtils.calculateContrast(confirm.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor(), background.data) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(MaterialColors.getColor(confirm.getContext(), R.attr.colorSecondary, 0), background.data) >= 4.5); // links, selected radio buttons
        // A DatePickerDialog that is never shown, built only to get the theme context a date
        // picker receives in this activity.
        Context picker = new DatePickerDialog(activity).getContext(); // a date picker's, on a dialog of that colour
        assertTrue(ColorUtils.calculateContrast(MaterialColors.getColor(picker, R.attr.colorPrimary, 0), background.data) >= 4.5); // its buttons
        assertTrue(ColorUtils.calculateContrast(MaterialColors.getColor(picker, android.R.attr.colorControlActivated, 0), background.data) >= 3); // its selected day
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is complete only when the server and the shown list both lack the name.
        runUntil(() -> !serverList(api).contains("\"Travel\"") && withText(list.requireView(), "Travel") == null);
    }

    /** The server's own list, read over its web API apart from the app. */
    private String serverList(String api) {
        try {
            // Logs in on its own session and cuts the sid value out of the JSON reply with a
            // regular expression; (?s) lets .* span line breaks.
            String sid = get("api=SYNO.API.Auth&method=login&version=3&account=alice&passwd=secret").replaceAll("(?s).*\"sid\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            return get("api=" + api + "&method=list&version=1&_sid=" + sid);
        } catch (Exception e) {
            // Rethrown unchecked because the BooleanSupplier lambdas passed to runUntil cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private String get(String query) throws Exception {
        // The query is appended to the web API entry point; try-with-resources closes the stream
        // after the whole body is read as UTF-8.
        try (var in = new URL(server.baseUrl() + "webapi/entry.cgi?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Uses a wall-clock deadline of 30 seconds because the work runs on other threads. Each
        // pass advances the looper 100 ms to deliver their results, then sleeps 20 ms to let those
        // threads progress.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View clickable(View view) {
        // Recurses up the parent chain until it reaches a view with a click listener.
        return view.hasOnClickListeners() ? view : clickable((View) view.getParent());
    }

    private static View withText(View root, String text) {
        // Depth-first search for a shown TextView whose text equals the given string exactly.
        // isShown skips hidden views, so a removed or hidden row does not count.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
