package com.zalvono.dsmail.model.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.services.PushNotificationHelper;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.helper.LoginDataHelper;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.SynoClearableCookieJar;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import okhttp3.HttpUrl;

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
        app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        for (String api : List.of("SYNO.Personal.Notification.Settings", "SYNO.Personal.Notification.Token",
                "SYNO.Personal.Notification.Mobile", "SYNO.SAS.Encryption")) {
            server.advertise(api, 0);
        }
        LoginManager loginManager = app.getTopManagerComponent().loginManager();
        MailWorkEnvironment env = loginManager.getMailWorkEnvironment();
        String address = "127.0.0.1:" + server.port();
        env.setConnection(new ConnectData(address, false));
        env.generateFetchWebApiWork().doWork();
        LoginData data = new LoginData(address, "alice", false, false, "secret", HttpUrl.get(server.baseUrl()), null, null);
        AbstractWork<?> login = env.generateLoginWork(data);
        login.doWork();
        // What the login screens keep on success: the history record and the session cookies.
        com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData saved =
                com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData.Companion.fromRecord(HistoryUtils.INSTANCE.getHistoryRecord(env));
        saved.setBaseUrl(HttpUrl.get(server.baseUrl()));
        LoginDataHelper.saveLoginDataToHistory(saved, LoginCommon.SynoService.MAIL, app);
        CookieManager.getInstance(app).setCookieData(saved, new SynoClearableCookieJar(env.getHttpClient().getCookieHandler()), null);
        loginManager.login();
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
