package com.zalvono.sylibx.switchaccount;

import static com.zalvono.dsmail.activities.LoginScreensTest.nextStarted;
import static com.zalvono.dsmail.activities.LoginScreensTest.runUntil;
import static com.zalvono.dsmail.activities.LoginScreensTest.viewWithText;
import static com.zalvono.sylibx.switchaccount.AllConnectionTest.currentAccount;
import static com.zalvono.sylibx.switchaccount.AllConnectionTest.removeFromRow;
import static com.zalvono.sylibx.switchaccount.AllConnectionTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.AllConnectionActivity;
import com.zalvono.dsmail.activities.AppLoginActivity;
import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.activities.LoginScreensTest;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.fragments.MailDrawerScreenTest;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

/**
 * Two accounts through the app's screens, against a stand-in server that lists no push API
 * (SYNO.Personal.Notification.Mobile) v2, as an older server. A class of its own: logins through the login form keep state in the app's static
 * singletons that a later test of the same class would meet.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondAccountTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret", "bob", "pw"));

    public SecondAccountTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * From the app's start alice logs in, adds bob from the connection list and gets his Inbox, taps
     * her row to get her mails back, removes bob from his row, then removes her own connection, which
     * logs out to the login portal, and logs in again.
     */
    @Test
    public void aSecondAccountIsAddedFromTheConnectionListAndBothAreRemovedFromTheirRows() throws Exception {
        server.leaveOut("SYNO.Personal.Notification.Mobile");
        String address = "127.0.0.1:" + server.port();
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "For alice", "<p>Hi</p>");
        App.getInstance().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        StartApp.online();
        StartApp.launch(StartApp.startIntent());
        assertEquals(LoginPortalActivity.class.getName(), nextStarted().getComponent().getClassName());
        LoginScreensTest.submitForm(server, "alice", "secret");

        openList(mainOpened(), "alice").findViewById(R.id.add_connection).performClick();
        Intent form = nextStarted();
        assertEquals(AppLoginActivity.class.getName(), form.getComponent().getClassName());
        LoginScreensTest.submit(StartApp.launch(form), server, "bob", "pw");
        Activity bobs = mainOpened();
        runUntil(() -> viewWithText(bobs.getWindow().getDecorView(), "Welcome") != null);
        assertEquals("bob", currentAccount());
        assertNotNull(viewWithText(bobs.getWindow().getDecorView(), "Inbox"));
        assertNull(viewWithText(bobs.getWindow().getDecorView(), "For alice"));

        Activity list = openList(bobs, "bob");
        StartApp.writePng(list.getWindow().getDecorView(), new File("target/start/SecondAccountTest-list.png"));
        tap(list.findViewById(R.id.current_connections_recycler_view), "alice", address);
        Activity alices = mainOpened();
        runUntil(() -> viewWithText(alices.getWindow().getDecorView(), "For alice") != null);
        assertEquals("alice", currentAccount());

        list = openList(alices, "alice");
        View rows = list.findViewById(R.id.current_connections_recycler_view);
        ShareHistoryManager history = ShareHistoryManager.getInstance(list);
        removeFromRow(rows, "bob", address);
        runUntil(() -> viewWithText(rows, "bob") == null && history.getAllHistory().stream().noneMatch(r -> r.getAccount().equals("bob")));
        removeFromRow(rows, "alice", address);
        started(LoginPortalActivity.class);
        assertEquals(0, history.getAllHistory().size());

        LoginScreensTest.submitForm(server, "alice", "secret");
        mainOpened();
        assertEquals("alice", currentAccount());
    }

    /** Opens the connection list from the mail screen's drawer, by its account row. */
    private static Activity openList(Activity main, String account) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).open();
        RecyclerView drawer = main.findViewById(R.id.rv_slidemenu);
        runUntil(() -> viewWithText(drawer, account) != null);
        MailDrawerScreenTest.choose(drawer, account);
        Intent next = nextStarted();
        assertEquals(AllConnectionActivity.class.getName(), next.getComponent().getClassName());
        return StartApp.launch(next);
    }

    /** Waits for the mail screen to be started and starts it. */
    private static Activity mainOpened() throws Exception {
        return StartApp.launch(started(MainActivity.class));
    }

    /** Waits for a screen of that class to be started (skipping the permission requests started before it). */
    private static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }
}
