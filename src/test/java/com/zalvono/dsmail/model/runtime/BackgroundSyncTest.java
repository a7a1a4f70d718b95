/*
 * Drives the app's background sync manager through Robolectric's connectivity and alarm shadows,
 * against a MailServer that each test instance starts and tearDown stops. The first test asks for
 * sync while offline. It then reports the network back by calling the registered callbacks itself,
 * finds the sync alarm by its intent action and fires it. It polls until the delivered mail is in
 * the local thread table, then checks that losing the network cancels the alarm only after a
 * delay. The second test builds a second manager beside the app's own and checks that release
 * unregisters its network callback and stops it from setting the alarm when the process stops.
 */
package com.zalvono.dsmail.model.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.injection.component.TopManagerComponent;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.providers.thread.ThreadUtils;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.passcode.PassCodeObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Background sync: the hourly sync waits for a network; when one comes, its alarm is set and its firing
 * brings a mail that arrived on the server into the local database; when the network is lost for
 * good, the alarm is cancelled.
 */
@RunWith(StartApp.Runner.class)
public class BackgroundSyncTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server, which
     * tearDown stops.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));
    private final App app = App.getInstance();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);

    /**
     * The field initializer above can throw a checked exception, and Java then requires every
     * constructor to declare it; that is the only reason this empty constructor exists.
     */
    public BackgroundSyncTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNetworkComingBackResumesTheSyncAndItsLossStopsIt() throws Exception {
        StartApp.logIn(server);
        TopManagerComponent top = app.getTopManagerComponent();
        // getDataSetControllerNonNull is called only for its effect of creating the inbox
        // controller; the returned value is not kept.
        DataSourceInfo inbox = DataSourceInfo.generateByMailbox(-1);
        top.dataSetManager().getDataSetControllerNonNull(inbox);
        top.backgroundSyncManager().requestToStartSync();
        // This test never calls StartApp.online, so the start request is made with no usable
        // network and must leave no alarm.
        assertNull("offline: no sync alarm", syncAlarm());

        // The mail reaches the server before the network returns, so only a sync run after that
        // can bring it into the local database.
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "While offline", "<p>Hi</p>");
        setNetwork(true);
        ScheduledAlarm alarm = syncAlarm();
        assertNotNull("online again: the sync alarm is set", alarm);
        // One hour is 3,600,000 ms, the repeat interval the alarm must carry.
        assertEquals(TimeUnit.HOURS.toMillis(1), alarm.interval);
        // Sending the alarm's PendingIntent is what the system does when the alarm goes off; the
        // sync it starts finishes off the test thread.
        alarm.operation.send();
        // Up to 100 rounds of idling the main looper and sleeping 100 ms, about 10 s in all, give
        // the sync time to write the thread; the loop ends as soon as the subject is found.
        for (int i = 0; i < 100 && !inLocalInbox(inbox, "While offline"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("the alarm's sync brought the mail", inLocalInbox(inbox, "While offline"));

        setNetwork(false);
        // Right after onLost the alarm must still be present, so the loss is not acted on at once.
        assertNotNull("a short loss keeps the alarm", syncAlarm());
        // Advancing the main looper's clock by 3 s runs the delayed tasks due within that time,
        // and the cancellation is expected among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("lost for 3 s: the alarm is cancelled", syncAlarm());
    }

    @Test
    public void aReleasedManagerNoLongerHearsTheNetworkOrTheAppGoingToTheBackground() throws Exception {
        StartApp.logIn(server);
        StartApp.online();
        app.getTopManagerComponent().backgroundSyncManager().requestToStopSyncAndClearAllAction();  // only the new manager may set the alarm
        // Counting the callbacks already registered lets the next check see exactly one more
        // without knowing how many the app holds.
        int callbacks = shadowOf(connectivity).getNetworkCallbacks().size();
        // Constructing the manager alone registers its callback, before any start request.
        BackgroundSyncManager manager = new BackgroundSyncManager(app);
        assertEquals(callbacks + 1, shadowOf(connectivity).getNetworkCallbacks().size());
        manager.requestToStartSync();
        assertNotNull("a started manager sets the sync alarm", syncAlarm());

        manager.release();
        assertEquals("its network callback is unregistered", callbacks, shadowOf(connectivity).getNetworkCallbacks().size());
        // The alarm that the manager set is cancelled by hand, so an alarm found after the
        // background event could only come from something still listening.
        app.getSystemService(AlarmManager.class).cancel(syncAlarm().operation);
        // The process lifecycle's onStop is delivered straight to the pass-code observer, which is
        // how the test reproduces the app going to the background.
        PassCodeObserver.getInstance().onStop(ProcessLifecycleOwner.get());
        assertNull("going to the background no longer sets the alarm", syncAlarm());
    }

    /** Changes the network as the system does: the capabilities, then the registered callbacks. */
    private void setNetwork(boolean online) {
        // The active network object stays the same; only its capabilities change, between internet
        // and none.
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Capabilities are set before the callbacks run, so a callback that queries the
        // connectivity manager sees the new state.
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        // Every registered callback is notified, including ones that are not the sync manager's.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the background sync action, or
     * null if none does; alarms without a PendingIntent are skipped.
     */
    private ScheduledAlarm syncAlarm() {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && "com.zalvono.dsmail.ACTION_BACKGROUND_SYNC".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Reads the stored thread previews for the data source and matches the subject exactly; an
     * empty list gives false.
     */
    private static boolean inLocalInbox(DataSourceInfo inbox, String subject) {
        for (MessageThreadPreview thread : ThreadUtils.INSTANCE.queryMessageThreadPreviewListByDataSource(App.getInstance(), inbox)) {
            if (subject.equals(thread.getSubject())) {
                return true;
            }
        }
        return false;
    }
}
