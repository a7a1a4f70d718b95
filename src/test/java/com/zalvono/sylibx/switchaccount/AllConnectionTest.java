package com.zalvono.sylibx.switchaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.AllConnectionActivity;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;

/** After a login against the stand-in server, the connection list shows that connection as the current one. */
@RunWith(StartApp.Runner.class)
public class AllConnectionTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret", "bob", "pw"));

    public AllConnectionTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLoggedInConnectionIsListedAsCurrent() throws Exception {
        String address = logIn();
        Activity list = StartApp.launch(new Intent(App.getInstance(), AllConnectionActivity.class));
        View current = list.findViewById(R.id.current_connections_recycler_view);
        List<String> texts = StartApp.texts(current);
        assertTrue(texts.toString(), current.getVisibility() == View.VISIBLE
                && texts.stream().anyMatch(t -> t.contains("alice")) && texts.stream().anyMatch(t -> t.contains(address)));
        assertTrue(list.findViewById(R.id.other_connections_recycler_view).getVisibility() == View.GONE);
    }

    /** A saved connection without a session is listed apart; removing it, once confirmed, drops it from list and history. */
    @Test
    public void aConfirmedRemovalDropsAnOtherConnection() throws Exception {
        String address = logIn();
        LoginDataHelper.saveLoginDataToHistory(new com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData.Companion.Builder()
                .userInputAddress(address).account("bob").password("pw").build(), LoginCommon.SynoService.MAIL, App.getInstance());
        AllConnectionActivity list = (AllConnectionActivity) StartApp.launch(new Intent(App.getInstance(), AllConnectionActivity.class));
        View other = list.findViewById(R.id.other_connections_recycler_view);
        assertTrue(StartApp.texts(other).toString(), StartApp.texts(other).stream().anyMatch(t -> t.contains("bob")));
        ShareHistoryManager history = ShareHistoryManager.getInstance(list);
        HistoryRecord bob = history.getAllHistory().stream().filter(r -> r.getAccount().equals("bob")).findFirst().get();

        list.onClickHistoryRemove(bob);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && history.getAllHistory().contains(bob); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertFalse(history.getAllHistory().contains(bob));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StartApp.texts(other).toString(), StartApp.texts(other).stream().anyMatch(t -> t.contains("bob")));
        assertEquals(View.GONE, list.findViewById(R.id.other_connection_title).getVisibility());
        assertTrue(history.getAllHistory().stream().anyMatch(r -> r.getAccount().equals("alice")));
    }

    /** Tapping a saved connection logs into it: it becomes the current login and the mail screen opens. */
    @Test
    public void loggingIntoAnotherConnectionSwitchesToIt() throws Exception {
        String address = logIn();
        LoginDataHelper.saveLoginDataToHistory(new com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData.Companion.Builder()
                .userInputAddress(address).account("bob").password("pw").build(), LoginCommon.SynoService.MAIL, App.getInstance());
        AllConnectionActivity list = (AllConnectionActivity) StartApp.launch(new Intent(App.getInstance(), AllConnectionActivity.class));
        HistoryRecord bob = ShareHistoryManager.getInstance(list).getAllHistory().stream()
                .filter(r -> r.getAccount().equals("bob")).findFirst().get();
        list.onClickHistoryLogin(bob);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            next = shadowOf(App.getInstance()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertEquals("bob", HistoryUtils.INSTANCE.getCurrentLoginData(
                App.getInstance().getTopManagerComponent().loginManager().getWorkEnvironment()).getAccount());
    }

    /** Logs alice in as the login screens do; her server's address. */
    private String logIn() {
        StartApp.logInWithHistory(server);
        return "127.0.0.1:" + server.port();
    }
}
