/*
 * Drives the login screens through Robolectric against a local MailServer that accepts the account
 * alice with password secret. Each test gets a fresh server in setUp, which tearDown stops again.
 * submitForm and submit push the portal and form screens the way a user would. Work on background
 * threads is awaited with runUntil, which advances the main looper until a condition holds, and
 * nextStarted reports which activity a screen asked to start. viewWithText and collectHints walk
 * the view tree to find what is shown.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Logging in from the login screens: portal, form, the stand-in server, then the main screen. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreensTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, and the form later reads the port back through server.port(), so
        // nothing here depends on a fixed port.
        server = MailServer.start(0, Map.of("alice", "secret"));
        // commit writes synchronously, so the agreed flag is stored before any activity below is
        // launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", true).commit();
        StartApp.online();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the form from the portal's login button, fills it for alice and presses next. */
    private Activity submitForm(String password) throws Exception {
        return submitForm(server, "alice", password);
    }

    /** Opens the form from the portal's login button, fills it and presses next. */
    public static Activity submitForm(MailServer server, String account, String password) throws Exception {
        Activity portal = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), LoginPortalActivity.class));
        // Finds the portal's button by its shown label rather than by an id. It then checks that
        // the click asked for AppLoginActivity and launches that intent by hand, since under
        // Robolectric a started activity is only recorded, not created.
        viewWithText(portal.getWindow().getDecorView(), portal.getString(R.string.login_title)).performClick();
        Intent formIntent = nextStarted();
        assertEquals(AppLoginActivity.class.getName(), formIntent.getComponent().getClassName());
        Activity form = StartApp.launch(formIntent);
        submit(form, server, account, password);
        return form;
    }

    /** Fills the login form with the server's address (HTTPS off), the account and password, and presses next. */
    public static void submit(Activity form, MailServer server, String account, String password) {
        ((TextView) form.findViewById(R.id.address)).setText("127.0.0.1:" + server.port());
        ((CompoundButton) form.findViewById(R.id.https_switch)).setChecked(false);
        ((TextView) form.findViewById(R.id.account)).setText(account);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        // The click only starts the login; the outcome arrives later, so callers poll with
        // runUntil for a dialog or a started activity.
        form.findViewById(R.id.next).performClick();
    }

    @Test
    public void aWrongPasswordShowsTheErrorThenTheRightOneLogsInAndOpensTheMailbox() throws Exception {
        Activity form = submitForm("wrong");
        // Waits for a dialog that is both created and showing, not merely the last one built.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        // The message is passed to assertTrue so a failure prints the actual text; startsWith
        // allows more text after the expected one.
        assertTrue(message, message.startsWith(form.getString(R.string.error__login__wrong_account_password__action)));
        // nextStarted removes what it returns, so null here also means the failed login queued no
        // activity that could be mistaken for the main screen below.
        assertNull(nextStarted());
        assertFalse(form.isFinishing());
        error.dismiss();

        ((TextView) form.findViewById(R.id.password)).setText("secret");
        form.findViewById(R.id.next).performClick();
        // A one-element array, because the lambda cannot assign a local; the intent taken inside
        // runUntil is kept for the checks after it.
        Intent[] main = new Intent[1];
        runUntil(() -> (main[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertTrue(form.isFinishing());

        // The account name appearing shows that the mailbox data has loaded, and only then is the
        // Inbox label looked up.
        View screen = StartApp.launch(main[0]).getWindow().getDecorView();
        runUntil(() -> viewWithText(screen, "alice") != null);
        assertNotNull("the Inbox is shown", viewWithText(screen, "Inbox"));
    }

    /** Each login form (PNG written) shows the hints of its fields and the word of its login button. */
    @Test
    public void theLoginFormsShowTheirHintsAndButtonLabels() throws Exception {
        // Each form class maps to the string resource of its login button. Map.of gives no
        // iteration order, which does not matter because each entry is checked on its own.
        Map<Class<? extends Activity>, Integer> forms = Map.of(AppLoginActivity.class, R.string.str_continue,
                LoginActivity.class, R.string.login_title, NewConnectionActivity.class, R.string.login_title);
        for (Map.Entry<Class<? extends Activity>, Integer> entry : forms.entrySet()) {
            Activity form = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), entry.getKey()));
            View root = form.getWindow().getDecorView();
            StartApp.writePng(root, new File("target/start/LoginScreensTest-" + entry.getKey().getSimpleName() + ".png"));
            List<String> hints = new ArrayList<>();
            collectHints(root, hints);
            // collectHints visits children in order, so the list also checks that the address,
            // account and password fields appear in that order.
            assertEquals(List.of(form.getString(R.string.applog_str_address), form.getString(R.string.pref_title_account),
                    form.getString(R.string.str_password)), hints);
            assertNotNull(entry.getKey().getSimpleName(), viewWithText(root, form.getString(entry.getValue())));
        }
    }

    /**
     * Depth-first collection of the hints of shown TextViews, so hidden fields and fields without
     * a hint add nothing. The loop condition tests for ViewGroup first, so a leaf view never
     * iterates.
     */
    private static void collectHints(View view, List<String> hints) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getHint() != null) {
            hints.add(((TextView) view).getHint().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collectHints(((android.view.ViewGroup) view).getChildAt(i), hints);
        }
    }

    public static Intent nextStarted() {
        // Takes the next recorded activity start from Robolectric and removes it, or returns null
        // when none is recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the main looper and the background threads run until done, for at most 30 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The limit is wall-clock time. The condition is tested before each step, so one that
        // already holds returns at once, and a timeout fails the test through assertTrue.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper's clock by 100 ms, then sleeps 20 ms of real
            // time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static View viewWithText(View root, String text) {
        // contentEquals compares the whole text, so a partial match is not found; the search
        // returns the first match in depth-first child order, or null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
