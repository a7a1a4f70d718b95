/*
 * Logs in and then points the connection at a local port whose socket was just closed, so requests
 * cannot reach the server. The test stars the inbox's first thread through the cache manager and
 * waits until the background sync manager reports unsynced actions. A second manager built fresh
 * from the app must report them too. After the real URL is restored and the device is set online,
 * a start and a sync request must star the thread on the server and empty the queue.
 */
package com.zalvono.dsmail.model.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.runtime.BackgroundSyncManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.thread.ThreadListFetchWork;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * An action taken while offline (no network, server out of reach) is kept in the queue, also for the
 * next start, and sent to the server by the sync that runs once the device is online.
 */
@RunWith(StartApp.Runner.class)
public class SyncActionQueueTest {
    /**
     * Each test instance starts its own server; tearDown stops it.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));
    /**
     * Mailbox -1 is the inbox that every fetch in this test reads.
     */
    private final DataSourceInfo inbox = DataSourceInfo.generateByMailbox(-1);
    private MailWorkEnvironment env;

    /**
     * Needed because the field initializer throws a checked exception.
     */
    public SyncActionQueueTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anActionTakenOfflineIsKeptAndRunByTheNextSync() throws Exception {
        env = StartApp.logIn(server);
        MessageThreadPreview welcome = inboxThread();
        assertFalse(welcome.isStarred());

        // The real URL is kept so later fetches can reach the server again.
        URL url = env.getConnectionManager().getConnectData().getUrl();
        // Binding port 0 takes a free port; the socket closes at the end of the try block, leaving
        // nothing listening there.
        try (ServerSocket free = new ServerSocket(0)) {
            env.getConnectionManager().getConnectData().setUrl(new URL("http://127.0.0.1:" + free.getLocalPort() + "/"));
        }
        BackgroundSyncManager syncManager = StatusManager.getBackgroundSyncManagerInstance();
        StatusManager.getCacheManagerInstance().applySyncAction(MessageSetStarAction.generateInstance(welcome, true));
        waitFor(syncManager::isWithUnSyncActions);
        // The new manager is built from the application alone, so it sees the action only if the
        // queue outlives the first manager.
        assertTrue("the queue is kept for the next start", new BackgroundSyncManager(App.getInstance()).isWithUnSyncActions());
        // inboxThreadAt restores the real URL, and it stays restored from here on, so the later
        // sync reaches the server.
        assertFalse(inboxThreadAt(url).isStarred());

        StartApp.online();
        syncManager.requestToStartSync();
        syncManager.requestToSync();
        waitFor(() -> inboxThreadAt(url).isStarred());
        waitFor(() -> !syncManager.isWithUnSyncActions());
    }

    /**
     * Sets the connection back to the given URL before fetching; later calls keep using it.
     */
    private MessageThreadPreview inboxThreadAt(URL url) {
        env.getConnectionManager().getConnectData().setUrl(url);
        return inboxThread();
    }

    /**
     * Fetches the inbox from the server each time and wraps its first thread as a preview; an
     * empty result throws on get(0).
     */
    private MessageThreadPreview inboxThread() {
        ThreadListFetchWork fetch = ThreadListFetchWork.Companion.generateForFirstTime(env, inbox);
        fetch.doWork();
        return MessageThreadPreview.generateInstanceForDataSource(inbox, fetch.getResultThreadList().get(0));
    }

    /**
     * Polls up to 100 times at 100 ms after idling the main looper; the final assert evaluates the
     * condition once more.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
