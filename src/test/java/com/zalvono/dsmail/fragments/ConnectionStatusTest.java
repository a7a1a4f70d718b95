package com.zalvono.dsmail.fragments;

import static com.zalvono.dsmail.fragments.ThreadListScreenTest.fragment;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.runUntil;
import static com.zalvono.dsmail.fragments.ThreadListScreenTest.threadListPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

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
import java.util.Map;

/** Settings' connection status row after the server ended the session: its Log in. */
@RunWith(StartApp.Runner.class)
public class ConnectionStatusTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ConnectionStatusTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Log in from the status row restores the session: the next refresh lists a mail delivered
     * after the session ended. With the account disabled, the main screen's logout dialog leads to
     * the login portal.
     */
    @Test
    public void logInFromTheStatusRowRestoresTheSessionOrLogsOutADisabledAccount() throws Exception {
        StartApp.logInWithHistory(server);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(App.getInstance(), MainActivity.class));
        View list = main.findViewById(R.id.rv_thread_list);
        runUntil(() -> StartApp.texts(list).contains("Welcome"));

        endSessionAndRefresh(main);
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        logInFromStatusRow(main);
        runUntil(() -> connection().getLoginException() == null);
        threadListPage(main).resetLoader(); // what a pull to refresh runs
        runUntil(() -> StartApp.texts(list).contains("Lunch?"));
        assertTrue(StartApp.texts(list).toString(), StartApp.texts(list).contains("Lunch?"));
        // The URLs that the app hands on (attachment downloads) carry the restored session too.
        try (InputStream in = new URL(StatusManager.getMailWorkEnvironmentInstance().computeUrl(new ApiLabel().setAsList(false, true))).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"success\":true"));
        }

        endSessionAndRefresh(main);
        server.disableAccount("alice");
        logInFromStatusRow(main);
        String loginAgain = main.getString(R.string.session_expired_login_again);
        runUntil(() -> loginAgain.contentEquals(message(ShadowDialog.getLatestDialog())));
        assertEquals(loginAgain, message(ShadowDialog.getLatestDialog()).toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginPortalActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server ends the app's session (as its session timeout does); a refresh then fails. */
    private void endSessionAndRefresh(FragmentActivity main) throws Exception {
        for (HttpCookie cookie : ((CookieManager) StatusManager.getMailWorkEnvironmentInstance().getHttpClient().getCookieHandler()).getCookieStore().getCookies()) {
            try (InputStream in = new URL(server.baseUrl() + "webapi/entry.cgi?api=SYNO.API.Auth&method=logout&version=3&_sid=" + cookie.getValue()).openStream()) {
                in.readAllBytes();
            }
        }
        threadListPage(main).resetLoader();
        runUntil(() -> connection().getLoginException() != null);
    }

    /** Drawer, the account row's settings, "Connection status", then Log in in its dialog. */
    private static void logInFromStatusRow(FragmentActivity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
        View drawer = main.findViewById(R.id.rv_slidemenu);
        runUntil(() -> drawer.findViewById(R.id.iv_status) != null);
        drawer.findViewById(R.id.iv_status).performClick();
        FragmentActivity settings = (FragmentActivity) StartApp.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Preference status = fragment(settings.getSupportFragmentManager(), PreferenceFragmentCompat.class).findPreference("status");
        assertEquals(settings.getString(R.string.error__login__session_timeout), status.getSummary().toString());
        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settings.finish();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).close();
    }

    private static ConnectionManager connection() {
        return StatusManager.getMailWorkEnvironmentInstance().getConnectionManager();
    }

    private static CharSequence message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText();
    }
}
