/*
 * Checks how the login form rejects input it can't use: the next button's enabled state and
 * colours, an address with another scheme, a closed port, a disabled account, and the
 * one-time-code flow with a trusted device. setUp starts a plain-HTTP local server with alice's
 * account, stores the agreement flag, puts the app online and opens the form with HTTPS off. The
 * tests fill the fields, then either wait for an error dialog through submitForError or drive the
 * code dialogs. The class runs in Robolectric's native graphics mode, in which views are drawn to
 * real pixels.
 */
package com.zalvono.dsmail.activities;

import static com.zalvono.dsmail.activities.LoginScreensTest.nextStarted;
import static com.zalvono.dsmail.activities.LoginScreensTest.runUntil;
import static com.zalvono.dsmail.activities.LoginScreensTest.viewWithText;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.tap;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.switchaccount.AllConnectionTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

/** The login form's refusals: empty fields, an address it can't use, a server out of reach, a disabled account, a wrong one-time code. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginErrorsTest {
    private MailServer server;
    private Activity form;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", true).commit();
        StartApp.online();
        // HTTPS is turned off after launch because the server speaks plain HTTP.
        form = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AppLoginActivity.class));
        ((CompoundButton) form.findViewById(R.id.https_switch)).setChecked(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every call sets the password to secret, the server's password for alice.
     */
    private void fill(String address, String account) {
        ((TextView) form.findViewById(R.id.address)).setText(address);
        ((TextView) form.findViewById(R.id.account)).setText(account);
        ((TextView) form.findViewById(R.id.password)).setText("secret");
    }

    /** Presses next and waits for the error dialog; the form stays and opens nothing. */
    private String submitForError() throws InterruptedException {
        // Each polling pass also asserts that no activity has started, so a login that wrongly
        // succeeds fails at once instead of timing out.
        form.findViewById(R.id.next).performClick();
        long end = System.currentTimeMillis() + 30_000;
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            assertNull("nothing is opened", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more after the dialog appears, in case an activity start was queued along
        // with it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(form.isFinishing());
        Dialog error = ShadowDialog.getLatestDialog();
        // Reads the text from the android.R.id.message view of the dialog's layout.
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so that a later submit in the same test waits for a new dialog rather than
        // finding this one still showing.
        error.dismiss();
        assertTrue("the form is usable again", form.findViewById(R.id.next).isEnabled());
        return message;
    }

    /** Next stays off until both address and account are typed; off and on look different, its word readable in both. */
    @Test
    public void nextStaysOffUntilBothAddressAndAccountAreTyped() throws Exception {
        TextView next = form.findViewById(R.id.next);
        // An empty address with an account filled in: next must be off.
        fill("", "alice");
        assertFalse(next.isEnabled());
        int[] off = readableColours(next, "off");
        fill("127.0.0.1:" + server.port(), "alice");
        assertTrue(next.isEnabled());
        int[] on = readableColours(next, "on");
        // Both the background and the text colour must differ between off and on.
        assertTrue(off[0] != on[0] && off[1] != on[1]);
        fill("127.0.0.1:" + server.port(), "");
        assertFalse(next.isEnabled());
    }

    /** The button's background and text colours as drawn (PNG of the form written), their contrast readable. */
    private int[] readableColours(TextView button, String state) throws Exception {
        // Runs pending main-looper work so the button reflects its new enabled state before its
        // colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.writePng(form.getWindow().getDecorView(), new File("target/start/LoginErrorsTest-next-" + state + ".png"));
        // The background is the tint list's colour for the button's current drawable state, so it
        // follows enabled or disabled, with 0 if no state matches.
        int background = button.getBackgroundTintList().getColorForState(button.getDrawableState(), 0);
        int text = button.getCurrentTextColor();
        // Both states must reach a contrast ratio of at least 4.5:1 between text and background.
        double contrast = ColorUtils.calculateContrast(text, background);
        assertTrue(state + " contrast " + contrast, contrast >= 4.5);
        return new int[] {background, text};
    }

    @Test
    public void anAddressOfAnotherSchemeIsRefusedAndAClosedPortIsReportedAsUnreachable() throws Exception {
        // ftp:// names the live server, but the form takes only http and https addresses.
        fill("ftp://127.0.0.1:" + server.port(), "alice");
        // The scheme refusal shows the plain network-failure message, without the learn-more line
        // that follows below.
        assertEquals(form.getString(R.string.error_connect_fail_network), submitForError());

        int closedPort;
        // Binding port 0 picks a free port; once the try block closes the socket, nothing listens
        // there, so a connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        fill("127.0.0.1:" + closedPort, "alice");
        // An unreachable server adds a learn-more line, after a line break, to the same
        // network-failure message.
        assertEquals(form.getString(R.string.error_connect_fail_network) + "\n" + form.getString(R.string.str_learn_more),
                submitForError());
    }

    @Test
    public void aDisabledAccountIsRefusedWithItsOwnMessage() throws Exception {
        server.disableAccount("alice");
        fill("127.0.0.1:" + server.port(), "alice");
        String message = submitForError();
        // startsWith, since the message may carry more text after the no-privilege one.
        assertTrue(message, message.startsWith(form.getString(R.string.error__login__no_privilege)));
    }

    /**
     * An account that asks for a one-time code: the code dialog, left with the back key, ends the attempt; asked again,
     * a wrong code, then the right one with this device trusted opens the mailbox; a later login from the form needs no code.
     */
    @Test
    public void aFirstLoginAsksForTheCodeAndAfterAWrongOneTheRightOneOpensTheMailbox() throws Exception {
        server.setOtpCode("alice", "246810");
        server.advertise("SYNO.API.Auth", 6); // a server that lets a device be trusted
        fill("127.0.0.1:" + server.port(), "alice");
        form.findViewById(R.id.next).performClick();
        Dialog[] shown = new Dialog[1];
        // The array keeps the latest dialog the lambda saw, so the loop below can tell a new
        // dialog from the old one.
        runUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        // Back cancels the code dialog; the attempt has ended once the progress bar is no longer
        // visible.
        shown[0].onBackPressed();
        runUntil(() -> form.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        form.findViewById(R.id.next).performClick();
        // First pass: the dialog says a code is required and gets a wrong one. Second pass: it
        // says the code is incorrect and gets the right one. Trust device is ticked both times.
        for (String[] step : new String[][] {{form.getString(R.string.error__login__otp_required), "111111"},
                {form.getString(R.string.error__login__otp_incorrect), "246810"}}) {
            Dialog previous = shown[0];
            // Each pass must get a new dialog, distinct from the one answered before.
            runUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != previous && shown[0].isShowing());
            AlertDialog dialog = (AlertDialog) shown[0];
            assertNotNull(StartApp.texts(dialog.getWindow().getDecorView()).toString(), viewWithText(dialog.getWindow().getDecorView(), step[0]));
            ((TextView) dialog.findViewById(R.id.otp)).setText(step[1]);
            ((CompoundButton) dialog.findViewById(R.id.trust_device)).setChecked(true);
            tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        Intent[] main = new Intent[1];
        runUntil(() -> (main[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());

        // The shadow only records the started intent, so it is launched by hand; the welcome
        // message and the Inbox show the mailbox opened.
        View screen = StartApp.launch(main[0]).getWindow().getDecorView();
        runUntil(() -> viewWithText(screen, "Welcome") != null);
        assertNotNull("the Inbox is shown", viewWithText(screen, "Inbox"));

        // The trusted device: once the connection is removed, a login from the form needs no code.
        View connections = StartApp.launch(new Intent(form, AllConnectionActivity.class)).findViewById(R.id.current_connections_recycler_view);
        AllConnectionTest.removeFromRow(connections, "alice", "127.0.0.1:" + server.port());
        runUntil(() -> !server.hasSession("alice"));
        form = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AppLoginActivity.class));
        ((CompoundButton) form.findViewById(R.id.https_switch)).setChecked(false);
        fill("127.0.0.1:" + server.port(), "alice");
        // The latest dialog before this login; a newer one holding an otp field would mean the
        // code was asked for again.
        Dialog last = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.next).performClick();
        // Stops on whichever comes first, a session or a new code dialog, so a wrongly asked code
        // fails the next assertion instead of timing out.
        runUntil(() -> server.hasSession("alice") || ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        // On failure, the message lists the texts of the latest dialog to show what was asked
        // instead.
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(), server.hasSession("alice"));
    }
}
