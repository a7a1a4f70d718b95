/*
 * Runs the periodic notification worker end to end. The server receives two mails before a login
 * with history, the active network gets internet and Wifi, and a push record is added for account
 * acct-1. The fetched inbox threads are handed to the new-mail manager as notifications, and one
 * message is then marked read on the server. The test finds the worker's pending job in the job
 * scheduler used by WorkManager's SystemJobScheduler and starts the manifest-declared service the
 * way the system would. It waits for the job to finish and compares the texts of the tagged
 * notifications still shown.
 */
package com.zalvono.dsmail.model.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.work.WorkManager;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobScheduler;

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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The periodic new-mail worker, enqueued at the start, takes down the notifications of mails that
 * were read elsewhere and keeps those of mails still unread when its scheduled job runs.
 */
@RunWith(StartApp.Runner.class)
public class NotificationWorkerTest {
    /**
     * Each test instance starts its own server; tearDown stops it.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * Needed only because the field initializer throws a checked exception, which every
     * constructor must then declare.
     */
    public NotificationWorkerTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWorkerRemovesTheNotificationsOfMailsReadElsewhere() throws Exception {
        App app = App.getInstance();
        // Checked before login, so the unique work can only have been enqueued by the app's start.
        assertFalse("enqueued at the start", WorkManager.getInstance(app).getWorkInfosForUniqueWork("NotificationWorker").get().isEmpty());
        server.advertise("SYNO.MailClient.Thread", 10);
        // Both mails are on the server before login, so the first inbox fetch returns them.
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Read elsewhere", "<p>1</p>");
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Still unread", "<p>2</p>");
        MailWorkEnvironment env = StartApp.logInWithHistory(server);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are set on the active network before the job starts, so the worker sees
        // an internet-capable Wifi connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // The account id acct-1 is the same one passed with each new mail below.
        PushRecordHelper.INSTANCE.addRecord(env, "ds-1", "acct-1", server.baseUrl() + "sns/", "token", NotificationType.MAIL.getPackageName());

        // The inbox is mailbox -1; the fetch runs synchronously on the test thread.
        ThreadListFetchWork fetch = ThreadListFetchWork.Companion.generateForFirstTime(env, DataSourceInfo.generateByMailbox(-1));
        fetch.doWork();
        long readId = 0;
        for (MessageThread thread : fetch.getResultThreadList()) {
            long messageId = thread.getMessagePreviewList().get(0).getId();
            String subject = thread.getMessagePreviewList().get(0).getSubject();
            // Each thread's first message becomes a new-mail notification; both criteria objects
            // match mailbox -1.
            App.getInstance().getTopManagerComponent().newMailManager().handleToAddNewMail(new NavigationMailInfo(EmailAddress.fromAllDescription("Carol <carol@example.org>"),
                    subject, "", messageId, thread.getId(), -1, new MatchedCriteria(false, List.of(-1), List.of()), new MatchedCriteria(false, List.of(-1), List.of()), false), "acct-1");
            // readId keeps the id of the message titled Read elsewhere, and stays 0 if no thread
            // had that subject.
            readId = "Read elsewhere".equals(subject) ? messageId : readId;
        }
        // The message is marked read on the server the way another client would do it; the local
        // notifications stay up until the worker runs.
        MessageSetReadWork.Companion.generateForApplyToSameRfc(env, readId, true).doWork();

        // The system runs the work's scheduled job (in WorkManager's namespace of the job scheduler):
        // it starts the job's service, declared in the manifest for the job scheduler, with the
        // job's parameters.
        String workId = WorkManager.getInstance(app).getWorkInfosForUniqueWork("NotificationWorker").get().get(0).getId().toString();
        // SystemJobScheduler is the scheduler that holds a JobScheduler; orElseThrow fails the
        // test if WorkManager has none.
        Scheduler scheduler = WorkManagerImpl.getInstance(app).getSchedulers().stream().filter(SystemJobScheduler.class::isInstance).findFirst().orElseThrow();
        // The JobScheduler field is read by reflection, and the job is picked by the work spec id
        // that WorkManager stores in the job's extras.
        JobInfo job = ReflectionHelpers.<JobScheduler>getField(scheduler, "mJobScheduler").getAllPendingJobs().stream()
                .filter(j -> workId.equals(j.getExtras().getString("EXTRA_WORK_SPEC_ID"))).findFirst().orElseThrow();
        // Looking the service up from the job's component means the manifest declaration itself is
        // what gets tested.
        ServiceInfo service = app.getPackageManager().getServiceInfo(job.getService(), 0);
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, service.permission);
        // The service class is loaded from the declared name, so whichever JobService the manifest
        // names is the one that runs.
        JobService jobService = Robolectric.buildService(Class.forName(service.name).asSubclass(JobService.class)).create().get();
        // Only the job id and extras are filled in; the other parameters are null, 0 or false.
        jobService.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // Waits up to 300 rounds of 100 ms, about 30 s, for the service to report the job
        // finished.
        for (int i = 0; i < 300 && !shadowOf(jobService).getIsJobFinished(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> shown = new ArrayList<>();
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Untagged notifications are skipped; each tagged one contributes its EXTRA_TEXT.
            if (n.getTag() != null) {
                shown.add(String.valueOf(n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
            }
        }
        // A null comparator means natural string order, so the check does not depend on the order
        // notifications were posted.
        shown.sort(null);
        // Welcome, the thread already on the server, keeps its notification along with Still
        // unread; the notification for Read elsewhere must be gone.
        assertEquals(List.of("Still unread", "Welcome"), shown);
    }
}
