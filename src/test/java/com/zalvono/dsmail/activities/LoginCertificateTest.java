/*
 * Logs in against an HTTPS mail server with a self-signed certificate and checks the trust dialog.
 * The test first refuses the prompt and checks that no session exists and nothing was opened. It
 * then accepts, reaches MainActivity and finds the server listed on CertificateManageActivity; a
 * second login must open the main screen without a new dialog. submit fills and sends the login
 * form, and answerTrustDialog waits for the certificate dialog and presses a given button. Polling
 * and the next started activity come from LoginScreensTest.
 */
package com.zalvono.dsmail.activities;

import static com.zalvono.dsmail.activities.LoginScreensTest.nextStarted;
import static com.zalvono.dsmail.activities.LoginScreensTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.switchaccount.AllConnectionTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Logging in over HTTPS to a server whose self-signed certificate the app does not know. */
@RunWith(StartApp.Runner.class)
public class LoginCertificateTest {
    /**
     * JUnit creates a new instance per test, so this field starts a fresh HTTPS server for each
     * one; its checked exception is why the constructor declares throws Exception.
     */
    private final MailServer server = MailServer.startHttps(0, Map.of("alice", "secret"));

    public LoginCertificateTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAppAsksBeforeSendingThePasswordAndATrustedCertificateIsListedAndNotAskedAgain() throws Exception {
        // Stores agreed=true in the gdpr_helper preferences before any screen opens; commit writes
        // synchronously, so the form sees the value at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        StartApp.online();
        Activity form = submit();
        answerTrustDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse("refused: no password was sent", server.hasSession("alice"));
        assertNull(nextStarted());
        // After a refusal the form's next button is enabled again, so the same form can submit
        // once more.
        assertTrue(form.findViewById(R.id.next).isEnabled());

        form.findViewById(R.id.next).performClick();
        answerTrustDialog(AlertDialog.BUTTON_POSITIVE);
        // A one-element array lets the lambda keep the intent it found, since lambdas can capture
        // only effectively final locals.
        Intent[] main = new Intent[1];
        runUntil(() -> (main[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertTrue(server.hasSession("alice"));

        Activity certificates = StartApp.launch(new Intent(form, CertificateManageActivity.class));
        // The first text on the certificate screen must begin with the server's host followed by a
        // line break; the failure message lists all texts.
        assertTrue(StartApp.texts(certificates.getWindow().getDecorView()).toString(),
                StartApp.texts(certificates.getWindow().getDecorView()).get(0).startsWith("127.0.0.1\n"));

        // Keeps the trust dialog just answered; any new dialog shown by the next login would
        // replace it as the latest.
        Dialog asked = ShadowDialog.getLatestDialog();
        submit();
        runUntil(() -> (main[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertTrue("not asked again", ShadowDialog.getLatestDialog() == asked);

        // Removing the connection logs out at the server whose certificate was trusted.
        View connections = StartApp.launch(new Intent(form, AllConnectionActivity.class)).findViewById(R.id.current_connections_recycler_view);
        // The row is found by its account label and address; removing it must end alice's session
        // on the server.
        AllConnectionTest.removeFromRow(connections, "alice (Encrypted connection)", "127.0.0.1:" + server.port());
        runUntil(() -> !server.hasSession("alice"));
    }

    /** Opens the login form and sends the stand-in's address with HTTPS on, alice and her password. */
    private Activity submit() throws Exception {
        // Each call launches a new login form rather than reusing an earlier one.
        Activity form = StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), AppLoginActivity.class));
        ((TextView) form.findViewById(R.id.address)).setText("127.0.0.1:" + server.port());
        ((CompoundButton) form.findViewById(R.id.https_switch)).setChecked(true);
        ((TextView) form.findViewById(R.id.account)).setText("alice");
        ((TextView) form.findViewById(R.id.password)).setText("secret");
        form.findViewById(R.id.next).performClick();
        return form;
    }

    /** Waits for the dialog that asks to trust the server's certificate, with nothing sent yet, and presses the button. */
    private void answerTrustDialog(int button) throws Exception {
        // Polls until the latest recorded dialog is an AlertDialog and is showing.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.error_invalid_certificate),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // At the moment of the prompt, the server must hold no session for alice.
        assertFalse(server.hasSession("alice"));
        dialog.getButton(button).performClick();
        // Waits for the dialog to close, so later steps do not see it as still showing.
        runUntil(() -> !dialog.isShowing());
    }
}
