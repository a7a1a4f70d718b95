package com.zalvono.dsmail.model.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.service.notification.StatusBarNotification;

import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.newmail.MatchedCriteria;
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo;
import com.zalvono.dsmail.model.data.thread.MessageThread;
import com.zalvono.dsmail.model.notification.NotificationType;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.message.MessageSetReadWork;
import com.zalvono.dsmail.model.work.thread.ThreadListFetchWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Dispatchers;

/**
 * The periodic new-mail worker, enqueued at the start, takes down the notifications of mails that
 * were read elsewhere and keeps those of mails still unread.
 */
@RunWith(StartApp.Runner.class)
public class NotificationWorkerTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public NotificationWorkerTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWorkerRemovesTheNotificationsOfMailsReadElsewhere() throws Exception {
        App app = App.getInstance();
        assertFalse("enqueued at the start", WorkManager.getInstance(app).getWorkInfosForUniqueWork("NotificationWorker").get().isEmpty());
        server.advertise("SYNO.MailClient.Thread", 10);
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Read elsewhere", "<p>1</p>");
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Still unread", "<p>2</p>");
        MailWorkEnvironment env = StartApp.logInWithHistory(server);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        PushRecordHelper.INSTANCE.addRecord(env, "ds-1", "acct-1", server.baseUrl() + "sns/", "token", NotificationType.MAIL.getPackageName());

        ThreadListFetchWork fetch = ThreadListFetchWork.Companion.generateForFirstTime(env, DataSourceInfo.generateByMailbox(-1));
        fetch.doWork();
        long readId = 0;
        for (MessageThread thread : fetch.getResultThreadList()) {
            long messageId = thread.getMessagePreviewList().get(0).getId();
            String subject = thread.getMessagePreviewList().get(0).getSubject();
            App.getInstance().getTopManagerComponent().newMailManager().handleToAddNewMail(new NavigationMailInfo(EmailAddress.fromAllDescription("Carol <carol@example.org>"),
                    subject, "", messageId, thread.getId(), -1, new MatchedCriteria(false, List.of(-1), List.of()), new MatchedCriteria(false, List.of(-1), List.of()), false), "acct-1");
            readId = "Read elsewhere".equals(subject) ? messageId : readId;
        }
        MessageSetReadWork.Companion.generateForApplyToSameRfc(env, readId, true).doWork();

        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(), 0, 0,
                Runnable::run, Dispatchers.getDefault(), null, null, null, null);
        new NewMailManager.NotificationWorker(app, params).startWork().get(30, TimeUnit.SECONDS);

        List<String> shown = new ArrayList<>();
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getTag() != null) {
                shown.add(String.valueOf(n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
            }
        }
        shown.sort(null);
        assertEquals(List.of("Still unread", "Welcome"), shown);
    }
}
