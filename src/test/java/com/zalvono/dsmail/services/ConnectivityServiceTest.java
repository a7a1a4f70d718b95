/*
 * Checks how ConnectivityService is started and what it does with relay records. The first test
 * stores a relay record for the name myds and points the shared environment at it. It then shows
 * that both the UPDATE_RELAY broadcast and an available network enqueue the job under
 * JobId.CONNECTIVITY_JOB_ID, and that running the job removes a record it cannot resolve. The
 * second test connects to the server, reports a relay address change to the service and checks
 * that a thread list fetch still succeeds at the new URL.
 */
package com.zalvono.dsmail.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.JobId;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.thread.ThreadListFetchWork;
import com.zalvono.dsmail.StartApp;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylibx.syhttp3.relay.RelayRecord;
import com.zalvono.sylibx.syhttp3.relay.RelayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

/** A network that comes or a return to the foreground re-resolves the QuickConnect address of the server in use. */
@RunWith(StartApp.Runner.class)
public class ConnectivityServiceTest {
    /**
     * Started when the instance is built, which is why the constructor declares Exception; stopped
     * after each test.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));
    private final App app = App.getInstance();
    // The environment the service reads (StatusManager keeps the first App's across the tests of a JVM).
    private final MailWorkEnvironment env = StatusManager.getMailWorkEnvironmentInstance();

    public ConnectivityServiceTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRelayUpdateRunsTheServiceWhichDropsARecordThatCanNoLongerBeResolved() throws Exception {
        RelayRecordKey key = RelayRecordKey.getInstance("myds", false);
        // Maps myds to the local server, so there is a stored record for the job to drop.
        RelayUtil.putRelayRecord(key, new RelayRecord(new URL(server.baseUrl())));
        ConnectData connection = new ConnectData("myds", false);
        connection.setUrl(new URL("http://myds:5000/"));
        // Points the environment the service reads at host myds, the host whose record was stored
        // above.
        env.setConnection(connection);

        // What the app sends itself on each return to the foreground.
        Intent update = new Intent("com.zalvono.sylib.syhttp3.UPDATE_RELAY").setPackage(app.getPackageName());
        app.sendBroadcast(update);
        // Idling the main looper delivers the broadcast to its receiver before the pending job is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        JobInfo job = jobs.getPendingJob(JobId.CONNECTIVITY_JOB_ID);
        assertNotNull("the receiver enqueued the relay job", job);
        assertEquals(ConnectivityService.class.getName(), job.getService().getClassName());
        // Cancelled so the next check can only pass if the network callback enqueues the job
        // again.
        jobs.cancel(JobId.CONNECTIVITY_JOB_ID);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Every network callback registered with the connectivity manager is told that the active
        // network is available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        assertNotNull("a network that comes enqueues it too", jobs.getPendingJob(JobId.CONNECTIVITY_JOB_ID));

        // The job as the system runs it; the maker's QuickConnect servers are out of reach here.
        ConnectivityService service = Robolectric.buildService(ConnectivityService.class).create().get();
        // onHandleWork is declared on RelayService and not public, so it is reached by reflection
        // and called with the same intent the broadcast carried.
        Method onHandleWork = RelayService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, update);
        // One run of the job is enough for the record to be gone.
        assertNull(RelayUtil.getRelayRecord(key));
    }

    @Test
    public void aNewRelayAddressKeepsTheSessionOfTheOldOne() throws Exception {
        StartApp.connect(server);

        URL oldUrl = env.getConnectionManager().getURL();
        URL newUrl = new URL("http://localhost:" + server.port() + "/");
        ConnectivityService service = Robolectric.buildService(ConnectivityService.class).create().get();
        // The old record holds the URL in use and the new one the localhost URL at the same port.
        service.onConnectivityChanged(RelayRecordKey.getInstance("myds", false), new RelayRecord(oldUrl), new RelayRecord(newUrl));
        // The connection's URL is set here after the service call, so the fetch below goes to the
        // new address.
        env.getConnectionManager().getConnectData().setUrl(newUrl);

        // Success at the new address without a new login shows the session carried over.
        ThreadListFetchWork fetch = ThreadListFetchWork.Companion.generateForFirstTime(env, DataSourceInfo.generateByMailbox(-1));
        fetch.doWork();
        assertTrue("the session goes on at the new address", fetch.isSuccess());
    }
}
