/*
 * Logs in with history, hands the app a push token and waits until the mail push account is paired
 * and its key stored. The server then delivers a mail, and the push it recorded for the token is
 * fed to PushCallbackUtil as a vendor receiver would feed it. The test looks for the posted
 * notification whose text is the subject and checks its title and expanded text.
 */
package com.zalvono.dsmail.model.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

/**
 * Push pairing with the stand-in server stores a share key; a mail delivered afterwards, pushed
 * with its content sealed with that key, shows as a notification with its sender and subject.
 */
@RunWith(StartApp.Runner.class)
public class NewMailNotificationTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * Needed because the server field's initializer throws a checked exception.
     */
    public NewMailNotificationTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSealedPushForTheCurrentAccountShowsTheSenderAndSubject() throws Exception {
        App app = App.getInstance();
        MailWorkEnvironment env = StartApp.logInWithHistory(server);
        MailPlusServerInfoManager.setup(env.getApiManager());

        // The push provider hands the app its token, as the vendor push receivers do.
        PushCallbackUtil.INSTANCE.onReceiveRegisterToken(app, "device-token");
        String mail = NotificationType.MAIL.getPackageName();
        // Waits up to 100 rounds, idling and sleeping 100 ms each, for both the account id and the
        // key stored under that id. The key lookup needs the id, so the id is read again inside
        // the condition.
        for (int i = 0; i < 100 && (PushRecordHelper.INSTANCE.getCurrentDsAccountId(mail) == null
                || PushRecordHelper.INSTANCE.getKey(PushRecordHelper.INSTANCE.getCurrentDsAccountId(mail), mail) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull("share key stored", PushRecordHelper.INSTANCE.getKey(PushRecordHelper.INSTANCE.getCurrentDsAccountId(mail), mail));

        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        List<String> pushes = server.pushes("device-token");
        // Exactly one push must have gone to this token, and its content must not show the subject
        // in plain text.
        assertEquals(1, pushes.size());
        assertFalse("sealed", pushes.get(0).contains("Lunch?"));
        PushCallbackUtil.INSTANCE.onReceiveMessage(pushes.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = null;
        // Scans all notifications; if several match the subject, the last one is kept.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Lunch?".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                shown = n;
            }
        }
        assertNotNull("a notification shows the subject", shown);
        // The title is the sender's display name from the From address, without the address
        // itself.
        assertEquals("Carol", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The expanded text carries the mail body's text, checked with contains rather than as an
        // exact string.
        assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("At noon"));
    }
}
