/*
 * Exercises the connection list screen against a local MailServer that holds two accounts. Each
 * test logs the first account in through StartApp.logInWithHistory and may save the second one to
 * the login history. It then opens AllConnectionActivity and drives its RecyclerView rows:
 * checking the current row, removing a saved row through its more menu and confirm dialog, or
 * tapping a row to switch login. The static helpers row, tap, removeFromRow and currentAccount are
 * also used by SecondAccountTest. A separate test checks when PushRecordHelper records an old push
 * server's record hash.
 */
package com.zalvono.sylibx.switchaccount;

import static com.zalvono.dsmail.activities.LoginScreensTest.nextStarted;
import static com.zalvono.dsmail.activities.LoginScreensTest.runUntil;
import static com.zalvono.dsmail.activities.LoginScreensTest.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.AllConnectionActivity;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.model.notification.NotificationType;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The connection list against the stand-in server: the current connection, switching and removing connections. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllConnectionTest {
    /**
     * Port 0 lets the server take any free port. JUnit builds a new instance for each test, so
     * every test gets its own server, which tearDown stops.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret", "bob", "pw"));

    /**
     * The field initializer can throw a checked exception, and Java allows that only when every
     * constructor declares it.
     */
    public AllConnectionTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list shows its section title, the add button's word and the current connection's row with its tick and more button. */
    @Test
    public void theLoggedInConnectionIsListedAsCurrent() throws Exception {
        String address = logIn();
        Activity list = StartApp.launch(new Intent(App.getInstance(), AllConnectionActivity.class));
        View current = list.findViewById(R.id.current_connections_recycler_view);
        List<String> texts = StartApp.texts(current);
        // The list's texts go into the failure message so that a mismatch shows what was rendered.
        assertTrue(texts.toString(), current.getVisibility() == View.VISIBLE
                && texts.stream().anyMatch(t -> t.contains("alice")) && texts.stream().anyMatch(t -> t.contains(address)));
        // With only the logged-in connection saved, the other-connections list is hidden entirely.
        assertTrue(list.findViewById(R.id.other_connections_recycler_view).getVisibility() == View.GONE);
        List<String> shown = StartApp.texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of(list.getString(R.string.str_all_connections),
                list.getString(R.string.str_current_connections), list.getString(R.string.str_add))));
        for (int id : new int[] {R.id.isCurrent, R.id.more}) {
            ImageView button = current.findViewById(id);
            // Each icon must be shown, must hold an image and must have been laid out with some
            // width.
            assertTrue(button.isShown() && button.getDrawable() != null && button.getWidth() > 0);
        }
    }

    /** A saved connection without a session is listed apart; removing it from its row's more button, once confirmed, drops it from list and history. */
    @Test
    public void aConfirmedRemovalDropsAnOtherConnection() throws Exception {
        String address = logIn();
        saveBob(address);
        AllConnectionActivity list = (AllConnectionActivity) StartApp.launch(new Intent(App.getInstance(), AllConnectionActivity.class));
        View other = list.findViewById(R.id.other_connections_recycler_view);
        assertTrue(StartApp.texts(other).toString(), StartApp.texts(other).stream().anyMatch(t -> t.contains("bob")));
        assertTrue(StartApp.texts(list.getWindow().getDecorView()).containsAll(List.of(
                list.getString(R.string.str_other_connections), list.getString(R.string.str_other_connections_desc))));
        StartApp.writePng(list.getWindow().getDecorView(), new File("target/start/AllConnectionTest-two.png"));
        ShareHistoryManager history = ShareHistoryManager.getInstance(list);
        // Keeps the exact stored record so that its removal can be checked by equality. get()
        // fails the test if no record was saved for that account.
        HistoryRecord bob = history.getAllHistory().stream().filter(r -> r.getAccount().equals("bob")).findFirst().get();

        removeFromRow(other, "bob", address);
        // runUntil waits for the history, and then the rows, to change, instead of assuming the
        // removal is complete when removeFromRow returns.
        runUntil(() -> !history.getAllHistory().contains(bob));
        runUntil(() -> StartApp.texts(other).stream().noneMatch(t -> t.contains("bob")));
        // Once its last row is gone, the other-connections section title is hidden too.
        assertEquals(View.GONE, list.findViewById(R.id.other_connection_title).getVisibility());
        assertTrue(history.getAllHistory().stream().anyMatch(r -> r.getAccount().equals("alice")));
    }

    /** Tapping a saved connection's row logs into it: it becomes the current login and the mail screen opens. */
    @Test
    public void loggingIntoAnotherConnectionSwitchesToIt() throws Exception {
        String address = logIn();
        saveBob(address);
        Activity list = StartApp.launch(new Intent(App.getInstance(), AllConnectionActivity.class));
        tap(list.findViewById(R.id.other_connections_recycler_view), "bob", address);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the started intent, because a lambda can
        // only capture effectively final locals. Polling ends at the first activity started.
        runUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("bob", currentAccount());
    }

    /** A never paired account is no old-push-server record, whatever its server lists; a paired one is. */
    @Test
    public void onlyAPairedAccountIsMarkedAsOfAnOldPushServer() {
        MailWorkEnvironment env = StartApp.logInWithHistory(server);
        PushRecordHelper.INSTANCE.setSupportNotificationWithAccountInfo(env, false);
        // With no push record present, calling setSupportNotificationWithAccountInfo with false
        // records no old-server hash.
        assertNull(PushRecordHelper.INSTANCE.getOldSasRecordHash());

        PushRecordHelper.INSTANCE.addRecord(env, "ds", "account", "site", "token", NotificationType.MAIL.getPackageName());
        PushRecordHelper.INSTANCE.setSupportNotificationWithAccountInfo(env, false);
        // After a record is added, the same call with false stores that record's hash as the
        // old-server hash.
        assertEquals(PushRecordHelper.INSTANCE.getRecordHash(env), PushRecordHelper.INSTANCE.getOldSasRecordHash());
        PushRecordHelper.INSTANCE.setSupportNotificationWithAccountInfo(env, true); // the next test's server is no old one
        // PushRecordHelper.INSTANCE is a shared singleton, so the record added above is deleted to
        // leave the helper holding none.
        PushRecordHelper.INSTANCE.deleteRecord(env);
    }

    /** Logs alice in as the login screens do; her server's address. */
    private String logIn() {
        StartApp.logInWithHistory(server);
        // Built the way the rows display it: the loopback host plus the port the server picked.
        return "127.0.0.1:" + server.port();
    }

    /** Saves bob's connection to the history, without a session. */
    private static void saveBob(String address) {
        // The record is saved under the MAIL service, so it appears in this app's connection list.
        LoginDataHelper.saveLoginDataToHistory(new com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData.Companion.Builder()
                .userInputAddress(address).account("bob").password("pw").build(), LoginCommon.SynoService.MAIL, App.getInstance());
    }

    static String currentAccount() {
        // Reads the account from the login data kept for the login manager's current work
        // environment.
        return HistoryUtils.INSTANCE.getCurrentLoginData(
                App.getInstance().getTopManagerComponent().loginManager().getWorkEnvironment()).getAccount();
    }

    /** The row of that account at that address in a connection list. */
    static View row(View list, String account, String address) {
        // Only rows currently attached to the RecyclerView are searched. A row matches only when
        // both strings appear as whole text entries, not as substrings.
        RecyclerView rows = (RecyclerView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = StartApp.texts(rows.getChildAt(i));
            if (texts.contains(account) && texts.contains(address)) {
                return rows.getChildAt(i);
            }
        }
        // Failing with the list's texts shows which rows were present.
        throw new AssertionError(account + " is not listed: " + StartApp.texts(list));
    }

    static void tap(View list, String account, String address) {
        row(list, account, address).performClick();
    }

    /** Chooses Remove in the menu of the row's more button and confirms. */
    public static void removeFromRow(View list, String account, String address) {
        // Relies on Robolectric's record of the latest popup menu and the latest dialog, so the
        // menu and the confirm dialog must be the most recently shown ones.
        row(list, account, address).findViewById(R.id.more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.remove, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
