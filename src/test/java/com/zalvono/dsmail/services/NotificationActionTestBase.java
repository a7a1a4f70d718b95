/*
 * Prepares each notification-action test. It starts a mail server with one account, delivers a
 * mail, logs in, registers a push record and posts new-mail notifications for two inbox threads
 * through the app's new-mail manager. Subclasses press a button through press, which starts
 * NotificationActionService with that button's saved intent, and then poll with waitFor while the
 * main looper advances. thread and messageId are shared state: setup leaves them at the last mail,
 * and shownNotification picks the notification whose tag carries messageId, so a test that changes
 * messageId changes what shown returns.
 */
package com.zalvono.dsmail.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.newmail.MatchedCriteria;
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo;
import com.zalvono.dsmail.model.data.message.MessagePreview;
import com.zalvono.dsmail.model.data.thread.MessageThread;
import com.zalvono.dsmail.model.notification.NotificationType;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.thread.ThreadListFetchWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Logged in with two new-mail notifications shown (the last for "Lunch?"), as the notification
 * action tests start; with the presses and waits they use.
 */
@RunWith(StartApp.Runner.class)
public abstract class NotificationActionTestBase {
    /**
     * A field initializer, so each test instance gets a fresh server on a free port (0); tearDown
     * stops it.
     */
    protected final MailServer server = MailServer.start(0, Map.of("alice", "secret"));
    protected final App app = App.getInstance();
    protected MailWorkEnvironment env;
    /**
     * Uses the same mailbox id -1 that inboxThread fetches by, and is passed as both criteria of
     * every NavigationMailInfo.
     */
    protected final MatchedCriteria inbox = new MatchedCriteria(false, List.of(-1), List.of());
    protected MessageThread thread;
    protected long messageId;
    protected final String subject = "Lunch?";

    protected NotificationActionTestBase() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Before
    public void loginAndShowANewMailNotification() throws Exception {
        // Delivered before logging in, so the first thread list fetch already holds the "Lunch?"
        // thread.
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", subject, "<p>At noon</p>");
        env = StartApp.logInWithHistory(server);
        // Registers the push record under "acct-1", the same account key that each
        // handleToAddNewMail call below passes.
        PushRecordHelper.INSTANCE.addRecord(env, "ds-1", "acct-1", server.baseUrl() + "sns/", "token", NotificationType.MAIL.getPackageName());

        // Two new mails (the welcome mail too), so that the account's group keeps its summary.
        for (String mail : List.of("Welcome", subject)) {
            // Overwritten on each pass, so after the loop thread and messageId belong to "Lunch?",
            // which shown, message and the subclasses rely on.
            thread = inboxThread(mail);
            messageId = message().getId();
            app.getTopManagerComponent().newMailManager().handleToAddNewMail(new NavigationMailInfo(EmailAddress.fromAllDescription("Carol <carol@example.org>"),
                    mail, "", messageId, thread.getId(), -1, inbox, inbox, false), "acct-1");
        }
        // Confirms that a notification is up for the last messageId before any test presses it.
        assertNotNull(shown());
    }

    /** Presses the notification's button for the action, as the system does: it starts the service. */
    protected void press(String action) throws Exception {
        // Every button whose saved intent carries the action starts the service; buttons for other
        // actions are skipped.
        for (Notification.Action button : shown().actions) {
            // getSavedIntent gives the intent the PendingIntent was built from, so the service
            // receives the same action and extras the system would deliver.
            Intent intent = shadowOf(button.actionIntent).getSavedIntent();
            if (action.equals(intent.getAction())) {
                Robolectric.buildService(NotificationActionService.class, intent).create().startCommand(0, 1);
            }
        }
        // The undo notification (no buttons) replaces it while the action waits; then it is queued.
        waitFor(() -> shown().actions == null);
        // A further 300 ms of real time once the button-less notification is up, before the
        // caller's own waits begin.
        Thread.sleep(300);
    }

    /** Waits while the app's clock runs with the real one, so the actions' delay goes by. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds, each 100 ms of real sleep plus 100 ms of looper time, so about 15 s
        // on both clocks; a condition that is already true skips the loop.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Rechecks after the loop, so a timeout fails the test instead of returning silently.
        assertTrue(condition.getAsBoolean());
    }

    protected StatusBarNotification shownNotification() {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // The trailing comma keeps id 12 from matching a tag holding "messageId":123,.
            if (n.getTag() != null && n.getTag().contains("\"messageId\":" + messageId + ",")) {
                return n;
            }
        }
        return null;
    }

    protected Notification shown() {
        // Null when no active notification carries messageId, which is how tests check that the
        // notification was cleared.
        return shownNotification() == null ? null : shownNotification().getNotification();
    }

    protected MessagePreview message() {
        // The thread's first preview is the message whose id setup stores in messageId.
        return thread.getMessagePreviewList().get(0);
    }

    protected MessageThread inboxThread(String subject) {
        // Each call runs a new first-time fetch of mailbox -1 synchronously, so the result
        // reflects the server's current state; it returns null when no thread's first subject
        // matches.
        ThreadListFetchWork fetch = ThreadListFetchWork.Companion.generateForFirstTime(env, DataSourceInfo.generateByMailbox(-1));
        fetch.doWork();
        for (MessageThread t : fetch.getResultThreadList()) {
            if (subject.equals(t.getMessagePreviewList().get(0).getSubject())) {
                return t;
            }
        }
        return null;
    }
}
