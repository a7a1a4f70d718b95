package com.zalvono.dsmail.model.notification;

import static org.junit.Assert.assertEquals;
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
import com.zalvono.dsmail.services.PushNotificationHelper;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

/** A new-mail push for the current account, after pairing with the stand-in server, shows its sender and subject. */
@RunWith(StartApp.Runner.class)
public class NewMailNotificationTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public NewMailNotificationTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPushForTheCurrentAccountShowsTheSenderAndSubject() throws Exception {
        App app = App.getInstance();
        for (String api : List.of("SYNO.Personal.Notification.Settings", "SYNO.Personal.Notification.Token",
                "SYNO.Personal.Notification.Mobile", "SYNO.SAS.Encryption")) {
            server.advertise(api, 0);
        }
        MailWorkEnvironment env = StartApp.logInWithHistory(server);
        MailPlusServerInfoManager.setup(env.getApiManager());

        PushNotificationHelper.getInstance().onReceiveRegisterToken(app, "device-token");
        String mail = NotificationType.MAIL.getPackageName();
        for (int i = 0; i < 100 && PushRecordHelper.INSTANCE.getCurrentDsAccountId(mail) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        String dsAccountId = PushRecordHelper.INSTANCE.getCurrentDsAccountId(mail);
        assertNotNull("paired", dsAccountId);

        PushNotificationHelper.getInstance().onReceiveMessage("{\"extra_data\":{\"ds_id_account\":\"" + dsAccountId
                + "\",\"content\":{\"sender\":\"Carol <carol@example.org>\",\"subject\":\"Lunch?\",\"preview\":\"At noon\","
                + "\"message_id\":7,\"thread_id\":7,\"mailbox_id\":-1,\"unread_count\":1,\"unread_count_by_message\":1,"
                + "\"matched_criteria\":{\"mailbox_id_list\":[-1],\"label_id_list\":[]},\"matched_criteria_by_message\":{\"mailbox_id_list\":[-1],\"label_id_list\":[]}}}}");
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Lunch?".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                shown = n;
            }
        }
        assertNotNull("a notification shows the subject", shown);
        assertEquals("Carol", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("At noon"));
    }
}
