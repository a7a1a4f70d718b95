/*
 * End-to-end Robolectric test of re-login from Settings against a stub mail server. Each round
 * logs out every session id in the app's cookie store on the server, refreshes until the
 * connection manager records a login exception, delivers a new mail, then logs in again through
 * the connection status row in Settings. The rounds run in order: password only, then a one-time
 * code entered wrong and then right, then a disabled account that ends at the login portal. UI
 * driving and polling come from ThreadListScreenTest's static helpers, and runUntil waits for each
 * asynchronous step.
 */
package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.ThreadListScreenTest.clickable;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.find;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.fragment;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.runUntil;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.tap;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.threadListPage;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.request.ApiLabel;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Settings' connection status row after the server ended the session: its Log in. */
@RunWith(StartApp.Runner.class)
public class ConnectionStatusTest {
    /**
     * Each test instance gets its own server with the single account alice, and tearDown stops it.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * The field initializer throws a checked exception, so Java requires every constructor to
     * declare it; this empty constructor exists only for that.
     */
    public ConnectionStatusTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Log in from the status row restores the session: the next refresh lists a mail delivered
     * after the session ended; for an account that asks for a one-time code, after a wrong code
     * and then the right one. With the account disabled, the main screen's logout dialog leads to
     * the login portal.
     */
    @Test
    public void logInFromTheStatusRowRestoresTheSessionOrLogsOutADisabledAccount() throws Exception {
        server.advertise("SYNO.API.Auth", 6); // trusted devices: the code dialog shows its checkbox
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        View list = main.findViewById(R.id.rv_thread_list);
        // The Welcome thread from the logged-in history proves the first list load finished before
        // the session is ended.
        runUntil(() -> StartApp.texts(list).contains("Welcome"));

        endSessionAndRefresh(main);
        // The mail arrives after the session ended, so only a refresh made with a restored session
        // can list it.
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        // No code is asked for here, so Settings is closed at once and the wait relies on the
        // connection manager clearing its login exception.
        logInFromStatusRow(main).finish();
        runUntil(() -> connection().getLoginException() == null);
        threadListPage(main).resetLoader(); // what a pull to refresh runs
        runUntil(() -> StartApp.texts(list).contains("Lunch?"));
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).contains("Lunch?"));
        // The URLs that the app hands on (attachment downloads) carry the restored session too.
        try (InputStream in = new URL(StatusManager.getMailWorkEnvironmentInstance().computeUrl(new ApiLabel().setAsList(false, true))).openStream()) {
            // A body starting with success:true shows that the server accepted the session carried
            // by the computed URL.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"success\":true"));
        }

        // From now on the server asks alice for this code, so the next re-login goes through the
        // code dialog.
        server.setOtpCode("alice", "246810");
        endSessionAndRefresh(main);
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Dinner?", "<p>At eight</p>");
        FragmentActivity settings = logInFromStatusRow(main);
        // The wrong code 111111 makes a second dialog appear with the incorrect-code message, and
        // the right code is entered there.
        enterCode(settings, R.string.error__login__otp_required__action, "111111");
        enterCode(settings, R.string.error__login__otp_incorrect__action, "246810");
        runUntil(() -> connection().getLoginException() == null);
        // Settings stays open until the login succeeds because the code dialogs belong to it.
        settings.finish();
        threadListPage(main).resetLoader();
        runUntil(() -> StartApp.texts(list).contains("Dinner?"));
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).contains("Dinner?"));

        endSessionAndRefresh(main);
        // Disabling the account before the Log in tap makes that login fail, which leads to the
        // logout dialog on the main screen.
        server.disableAccount("alice");
        logInFromStatusRow(main).finish();
        String loginAgain = main.getString(R.string.session_expired_login_again);
        // Polls because the dialog appears asynchronously; message() yields an empty string while
        // no matching dialog exists.
        runUntil(() -> loginAgain.contentEquals(message(ShadowDialog.getLatestDialog())));
        assertEquals(loginAgain, message(ShadowDialog.getLatestDialog()).toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started activities, so the intent queued by the positive button
        // names the login portal.
        assertEquals(LoginPortalActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server ends the app's session (as its session timeout does); a refresh then fails. */
    private void endSessionAndRefresh(FragmentActivity main) throws Exception {
        // The logout call uses each cookie's value as _sid; reading the whole body makes sure each
        // request completes before the refresh.
        for (HttpCookie cookie : ((CookieManager) StatusManager.getMailWorkEnvironmentInstance().getHttpClient().getCookieHandler()).getCookieStore().getCookies()) {
            try (InputStream in = new URL(server.baseUrl() + "webapi/entry.cgi?api=SYNO.API.Auth&method=logout&version=3&_sid=" + cookie.getValue()).openStream()) {
                in.readAllBytes();
            }
        }
        threadListPage(main).resetLoader();
        // A refresh made with the dead session must leave a login exception, which the status row
        // then reports.
        runUntil(() -> connection().getLoginException() != null);
    }

    /** Drawer, the account row's settings, a tap on "Connection status", then on Log in in its dialog; Settings stays open. */
    private static FragmentActivity logInFromStatusRow(FragmentActivity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
        View drawer = main.findViewById(R.id.rv_slidemenu);
        // Drawer rows bind asynchronously, so the status icon may not exist right after open().
        runUntil(() -> drawer.findViewById(R.id.iv_status) != null);
        drawer.findViewById(R.id.iv_status).performClick();
        // The click only queues the Settings intent, and launching it here yields the activity the
        // test drives.
        FragmentActivity settings = (FragmentActivity) StartApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Preference status = fragment(settings.getSupportFragmentManager(), PreferenceFragmentCompat.class).findPreference("status");
        // The summary must show the session-timeout error, proving the failed refresh reached
        // Settings before Log in is tapped.
        assertEquals(settings.getString(R.string.error__login__session_timeout), status.getSummary().toString());
        tap(clickable(withText(settings.getWindow().getDecorView(), status.getTitle().toString())));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).close();
        return settings;
    }

    /**
     * The code dialog with that message: its field shows its hint, takes digits and is inset as the
     * message's text; the trust checkbox below its box shows its word. Types the code and taps Log in.
     */
    private static void enterCode(FragmentActivity settings, int message, String code) throws Exception {
        // Waits for the dialog with this exact message because a dialog from the previous attempt
        // may still be the latest one.
        runUntil(() -> settings.getString(message).contentEquals(message(ShadowDialog.getLatestDialog())));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(message), message(dialog).toString());
        TextInputLayout field = find(dialog.getWindow().getDecorView(), TextInputLayout.class);
        EditText otp = dialog.findViewById(R.id.otp);
        TextView trust = dialog.findViewById(R.id.trust_device);
        TextView text = dialog.findViewById(android.R.id.message);
        // Window coordinates let the field and the message text be compared across their different
        // parents.
        int[] otpAt = new int[2], textAt = new int[2], trustAt = new int[2];
        otp.getLocationInWindow(otpAt);
        text.getLocationInWindow(textAt);
        trust.getLocationInWindow(trustAt);
        // All six facts sit in one list so a failure shows them together: the hint, numeric input,
        // the field's left edge at the message text's start (its x plus its left padding), the
        // checkbox label and visibility, and the checkbox top at or below the field's bottom.
        assertEquals(List.of(settings.getString(R.string.error__login__otp_required), InputType.TYPE_CLASS_NUMBER,
                        textAt[0] + text.getPaddingLeft(), settings.getString(R.string.str_trust_device), true, true),
                List.of(String.valueOf(field.getHint()), otp.getInputType(),
                        otpAt[0], trust.getText().toString(), trust.isShown(), trustAt[1] >= otpAt[1] + otp.getHeight()));
        otp.setText(code);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static ConnectionManager connection() {
        return StatusManager.getMailWorkEnvironmentInstance().getConnectionManager();
    }

    private static CharSequence message(Dialog dialog) {
        // A missing dialog or message view gives an empty string, so polling conditions keep
        // waiting instead of throwing.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText();
    }
}
