/*
 * Logs in through StartApp against a local MailServer and checks that a freshly loaded
 * LoginManager sees the login. It then logs out with data removal and waits for the logout work.
 * Afterwards the live and the reloaded LoginManager both report no login, the user component is
 * gone, and both the logout and a new SplashActivity start LoginPortalActivity.
 */
package com.zalvono.dsmail.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.activities.SplashActivity;
import com.zalvono.dsmail.util.loginlogout.LogoutUtils;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/** Log out after a login against the stand-in server: not logged in now, nor at the next start. */
@RunWith(StartApp.Runner.class)
public class LogoutTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        // Sets the agreed flag before any activity starts; commit writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void afterLogoutTheAppIsNotLoggedInAndTheNextStartOpensTheLoginPortal() throws Exception {
        StartApp.logIn(server);
        LoginManager loginManager = App.getInstance().getTopManagerComponent().loginManager();
        assertTrue(loginManager.isLogin());
        // A new LoginManager reads what is stored, as a fresh app start would, so this checks that
        // the login was persisted and not only held in memory.
        LoginManager start = new LoginManager(App.getInstance());
        assertTrue("a start now finds the login", start.load() && start.isLogin());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogoutUtils.logoutWithRemoveData(activity, loginManager);
        // The logout work runs off the main thread. Waiting for it and then idling the main looper
        // lets the activity start be posted before it is read.
        StartApp.awaitLogoutWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginPortalActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(loginManager.isLogin());
        assertFalse(App.getInstance().getTopManagerComponent().loginManager().isLogin());
        assertEquals(null, App.getInstance().getUserComponent());

        LoginManager nextStart = new LoginManager(App.getInstance());
        assertFalse("the next start finds no login", nextStart.load() && nextStart.isLogin());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper clock by two seconds, so that delayed navigation from the
        // splash screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginPortalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static Intent nextStarted() {
        // Each call takes the next entry from the shadow's queue of started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
