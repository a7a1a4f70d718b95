/*
 * Covers the calendar sync queue: a delete submitted while the server cannot be reached stays
 * queued until a later background sync sends it, and restoring the offline queue file keeps a
 * change that was submitted while the restore waited. The first test points the connection at a
 * local port with no listener, then restores the real URL and reports an internet network before
 * asking BackgroundSyncManager to sync. The second builds its own CalendarSyncManager on
 * single-thread executors and uses futures to block those threads so the order of restore and
 * submit is fixed. The server is created with each test instance and stopped after the test;
 * waitFor drains the main looper for up to about ten seconds.
 */
package com.zalvono.dsmail.model.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.calendar.data.CalendarEvent;
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncManager;
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync;
import com.zalvono.dsmail.model.runtime.BackgroundSyncManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork;
import com.zalvono.dsmail.model.work.calendar.CalendarSyncUserWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.ServerSocket;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlinx.coroutines.ExecutorsKt;

/** A calendar change made while the server is out of reach is kept in the queue and sent by the next sync. */
@RunWith(StartApp.Runner.class)
public class CalendarOfflineSyncTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public CalendarOfflineSyncTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEventDeletedOfflineIsDeletedOnTheServerByTheNextSync() throws Exception {
        App app = App.getInstance();
        // commit writes synchronously, so the agreement flag is stored before log-in runs on the
        // next line.
        app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        MailWorkEnvironment env = StartApp.logIn(server);
        CalendarEvent standup = standupOnTheServerAndHere(env);

        // The real URL is kept so the connection can be pointed back at the server later in the
        // test.
        URL url = env.getConnectionManager().getConnectData().getUrl();
        // Port 0 makes the OS pick a free port; the socket closes at the end of the try block, so
        // requests to that port are refused and the send fails.
        try (ServerSocket free = new ServerSocket(0)) {
            env.getConnectionManager().getConnectData().setUrl(new URL("http://127.0.0.1:" + free.getLocalPort() + "/"));
        }
        CalendarSyncManager syncManager = app.getUserComponent().calendarSyncManager();
        // Submits a delete of the standup whose callback ignores the result.
        syncManager.submit(ImmediateCalendarSync.Companion.generateForDelete(null, standup, (result, sync) -> Unit.INSTANCE), true);
        waitFor(() -> CalendarEventUtils.INSTANCE.queryEventList(app, LocalDate.now(), LocalDate.now().plusDays(1), null).isEmpty());
        waitFor(() -> syncManager.getCalendarSyncs().size() == 1); // back in the queue after the failed send
        // The server still lists the event, so the failed send never reached it.
        assertEquals(List.of("Standup"), server.eventSummaries("alice"));

        env.getConnectionManager().getConnectData().setUrl(url);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the active network as having internet over Wi-Fi, so the app's connectivity checks
        // see the device online again.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        BackgroundSyncManager backgroundSync = StatusManager.getBackgroundSyncManagerInstance();
        backgroundSync.requestToStartSync();
        backgroundSync.requestToSync();
        // First the server loses the event, then the queue empties once the send is confirmed.
        waitFor(() -> server.eventSummaries("alice").isEmpty());
        waitFor(() -> syncManager.getCalendarSyncs().isEmpty());
    }

    @Test
    public void restoringTheOfflineFileKeepsAChangeSubmittedMeanwhile() throws Exception {
        App app = App.getInstance();
        MailWorkEnvironment env = StartApp.logIn(server);
        CalendarEvent standup = standupOnTheServerAndHere(env);

        // The offline cache thread waits until the submit has merged; the submit's file write, and so its send, waits longer.
        ExecutorService offlineThread = Executors.newSingleThreadExecutor();
        ExecutorService submitThread = Executors.newSingleThreadExecutor();
        CompletableFuture<Void> restore = new CompletableFuture<>(), send = new CompletableFuture<>();
        // The offline thread's first task blocks until restore completes, so any task queued after
        // it on that thread waits as well.
        offlineThread.execute(restore::join);
        // The three executors become coroutine dispatchers through ExecutorsKt.from: offline work,
        // submits, and a third single thread.
        CalendarSyncManager syncManager = new CalendarSyncManager(app, app.getTopManagerComponent().loginManager(),
                ExecutorsKt.from(offlineThread), ExecutorsKt.from(submitThread), ExecutorsKt.from(Executors.newSingleThreadExecutor()));
        // An empty task queued behind whatever is already on the offline thread; once its future
        // completes, everything ahead of it there has run.
        Future<?> restored = offlineThread.submit(() -> { });
        // Blocks the offline thread again, so work the submit queues there after the restore stays
        // pending until send completes at the end.
        offlineThread.execute(send::join);
        ImmediateCalendarSync delete = ImmediateCalendarSync.Companion.generateForDelete(null, standup, (result, sync) -> Unit.INSTANCE);
        syncManager.submit(delete, true);
        submitThread.submit(() -> { }).get(); // merged into the queue
        restore.complete(null);
        restored.get();
        // The queue holds exactly the delete in its offline form, so restoring the file did not
        // overwrite the change merged earlier.
        assertEquals(List.of(delete.toOfflineCalendarSync()), syncManager.getCalendarSyncs());
        // Releases the offline thread so the tasks still queued on it can finish.
        send.complete(null);
    }

    /** A 9:00 standup of today on alice's calendar, listed into the local database. */
    private CalendarEvent standupOnTheServerAndHere(MailWorkEnvironment env) {
        new CalendarSyncUserWork(env).doWork();
        // 9:00 today in the system time zone as epoch seconds; the event ends 900 s, 15 minutes,
        // later.
        long start = LocalDate.now().atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        server.addEvent("alice", "Standup", start, start + 900);
        CalendarEventListComplexWork.Companion.generateInstanceForBackgroundSync(env).doWork();
        // Returns the first local event between today and tomorrow, which is the standup the list
        // work just stored.
        return CalendarEventUtils.INSTANCE.queryEventList(App.getInstance(), LocalDate.now(), LocalDate.now().plusDays(1), null).get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds with a 100 ms sleep each, about 10 s, running the main looper's due
        // tasks each round; the final assertion fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
