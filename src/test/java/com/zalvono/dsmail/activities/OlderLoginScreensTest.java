/*
 * Logs in from the older login, history and new-connection screens against a local MailServer,
 * then checks that the main screen is started and alice becomes the current login. The server and
 * its address are shared by all tests of the class, while setUp stores the agreed flag and calls
 * StartApp.online before each test. fillAndLogIn types the credentials and presses login, and
 * awaitMainScreen then drives the looper until an activity start is recorded.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** The older login screens log in against the stand-in server and open the mailbox. */
@RunWith(StartApp.Runner.class)
public class OlderLoginScreensTest {
    /** One server for the class: the app keeps the first test's connection in its statics. */
    private static MailServer server;
    /**
     * Built once from the server's port, and used both to fill the forms and to match the saved
     * history.
     */
    private static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        address = "127.0.0.1:" + server.port();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // commit stores the flag synchronously, before any activity in the test is launched.
        App.getInstance().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", true).commit();
        StartApp.online();
    }

    @Test
    public void theLoginFormLogsInKeepsTheConnectionAndOpensTheMailbox() throws Exception {
        Activity form = StartApp.launch(new Intent(App.getInstance(), LoginActivity.class));
        fillAndLogIn(form);
        assertTrue(form.isFinishing());
        // The history must hold a record whose account and typed address both match what was
        // entered.
        assertTrue("the connection is kept in the history", ShareHistoryManager.getInstance(form).getAllHistory()
                .stream().anyMatch(r -> r.getAccount().equals("alice") && r.getUserInputAddress().equals(address)));
    }

    @Test
    public void theHistoryScreenShowsTheSavedConnectionAndLogsIntoIt() throws Exception {
        // Saves a mail-service history entry with address, account and password before the history
        // screen launches, so that screen has a connection to show.
        LoginDataHelper.saveLoginDataToHistory(new LoginData.Companion.Builder().userInputAddress(address)
                .account("alice").password("secret").build(), LoginCommon.SynoService.MAIL, App.getInstance());
        Activity history = StartApp.launch(new Intent(App.getInstance(), HistoryLoginActivity.class));
        // The history screen fills its fields from the saved entry.
        assertEquals(address, ((TextView) history.findViewById(R.id.login_field_address)).getText().toString());
        assertEquals("alice", ((TextView) history.findViewById(R.id.login_field_account)).getText().toString());
        history.findViewById(R.id.btn_login).performClick();
        awaitMainScreen();
    }

    @Test
    public void aNewConnectionLogsIn() throws Exception {
        Activity form = StartApp.launch(new Intent(App.getInstance(), NewConnectionActivity.class));
        fillAndLogIn(form);
    }

    /** Types the stand-in server's address and alice's account, then presses login. */
    private void fillAndLogIn(Activity form) throws Exception {
        ((TextView) form.findViewById(R.id.login_field_address)).setText(address);
        ((TextView) form.findViewById(R.id.login_field_account)).setText("alice");
        ((TextView) form.findViewById(R.id.login_field_password)).setText("secret");
        ((CompoundButton) form.findViewById(R.id.login_field_https_checkbox)).setChecked(false);
        form.findViewById(R.id.btn_login).performClick();
        awaitMainScreen();
    }

    /** Waits for the main screen to be started (else names the dialog shown); alice is then the current login. */
    private void awaitMainScreen() throws Exception {
        Intent next = null;
        // Polls for at most 1500 rounds of 100 ms looper time plus 20 ms of real sleep, which is
        // at least 30 s of real time. It stops at the first recorded activity start.
        for (int i = 0; i < 1500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(App.getInstance()).getNextStartedActivity();
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        // When no main screen was started, the failure message lists the texts of the latest
        // dialog, or is empty when none was shown.
        assertEquals(shown == null ? "" : StartApp.texts(shown.getWindow().getDecorView()).toString(),
                MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        // Reads the current login data through the login manager's work environment, to confirm
        // the session belongs to alice.
        assertEquals("alice", HistoryUtils.INSTANCE.getCurrentLoginData(
                App.getInstance().getTopManagerComponent().loginManager().getWorkEnvironment()).getAccount());
    }
}
