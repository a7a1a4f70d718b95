/*
 * Posts a new-mail notification through NewMailManager for a fixed NavigationMailInfo. It then
 * launches the saved content intent of each tagged notification through StartApp.launch and reads
 * the activity that was started. When logged in, that is MainActivity with the view-mail action
 * and the mail's thread id. With no login and no record of the account, it is SplashActivity.
 */
package com.zalvono.dsmail.model.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.IntentActionViewMail;
import com.zalvono.dsmail.LaunchUtils;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.activities.SplashActivity;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.newmail.MatchedCriteria;
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** A tap on a new-mail notification opens the main screen on its thread, or the start screen when logged out. */
@RunWith(StartApp.Runner.class)
public class NotificationLaunchTest {
    private final App app = App.getInstance();
    private final MatchedCriteria inbox = new MatchedCriteria(false, List.of(-1), List.of());
    /**
     * The test below expects 42 to come back as the conversation thread id.
     */
    private final NavigationMailInfo mail = new NavigationMailInfo(EmailAddress.fromAllDescription("Carol <carol@example.org>"),
            "Lunch?", "At noon", 41, 42, -1, inbox, inbox, false);

    @Test
    public void aTapWhileLoggedInOpensTheMainScreenOnTheMailsThread() throws Exception {
        MailServer server = MailServer.start(0, Map.of("alice", "secret"));
        try {
            // The server is stopped right after login, so the tap itself runs with no server.
            StartApp.logInWithHistory(server); // in this App's environment: the other test may have run first
        } finally {
            server.stop();
        }
        Intent next = tap();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertSame(IntentActionViewMail.INSTANCE, LaunchUtils.INSTANCE.getActionFromIntent(next, app));
        assertEquals(42, LaunchUtils.parseNavigationMailInfo(next).getConversationThreadId());
    }

    @Test
    public void aTapWhileLoggedOutWithNoRecordOfTheAccountOpensTheStartScreen() throws Exception {
        assertEquals(SplashActivity.class.getName(), tap().getComponent().getClassName());
    }

    /** Shows the notification for the mail, taps it, and answers the activity it opens in turn. */
    private Intent tap() throws Exception {
        app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        // "acct-1" is the account id the new mail is handed in with.
        app.getTopManagerComponent().newMailManager().handleToAddNewMail(mail, "acct-1");
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Only tagged notifications are launched; untagged ones are skipped.
            if (n.getTag() != null) {
                StartApp.launch(shadowOf(n.getNotification().contentIntent).getSavedIntent());
            }
        }
        // Returns the next entry in the shadow's queue of started activities, so with several
        // tagged notifications only the earliest launch is checked.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
