/*
 * Feeds the app's history receiver the broadcasts a sibling app would send, each carrying a
 * Gson-encoded extra and sent with the receiver's permission. A whole-list event is stored at
 * once, and records of other services are left hidden. Events touching the current login are
 * enqueued as JobIntentService work. The Jobs shadow captures that work, and
 * runHistoryEventService hands it to HistoryEventService through reflection. Deleting the current
 * login ends its session, and the next launch shows a dialog that leads to the login portal.
 */
package com.zalvono.sylibx.switchaccount.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.services.HistoryEventService;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon.SynoService;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryData;
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylibx.switchaccount.share.internal.receiver.AbstractHistoryEventReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A sibling app's history broadcasts reach the app's receiver, which stores them or hands them to HistoryEventService. */
@RunWith(StartApp.Runner.class)
@Config(shadows = HistoryShareTest.Jobs.class)
public class HistoryShareTest {
    /**
     * Port 0 picks a free port; only one account is served.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * Declared because the field initializer can throw a checked exception.
     */
    public HistoryShareTest() throws Exception {
    }

    /** Keeps the work a JobIntentService enqueues, which Robolectric's job scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static, so it is shared by every instance and must be cleared after each
         * test.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // Still delegates to the shadow so that the job scheduler's own bookkeeping is kept.
            return super.enqueue(job, item);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        Jobs.work.clear();
    }

    @Test
    public void aSiblingsHistoryEventsAreStoredOrHandedToTheService() throws Exception {
        App app = App.getInstance();
        String address = logIn();
        MailWorkEnvironment env = app.getTopManagerComponent().loginManager().getMailWorkEnvironment();
        ShareHistoryManager shared = ShareHistoryManager.getInstance(app);

        // This record is kept for the later delete event; the second record uses another service.
        HistoryRecord bob = new HistoryRecord("nas.example", "bob", "pw", true, SynoService.MAIL);
        ShareHistoryDataList all = new ShareHistoryDataList();
        all.addOrUpdateHistoryData(new ShareHistoryData(bob));
        all.addOrUpdateHistoryData(new ShareHistoryData(new HistoryRecord("nas.example", "carol", "pw", true, SynoService.PHOTO)));
        // broadcast idles the main looper, so the receiver has stored the list before the asserts
        // run.
        broadcast(AbstractHistoryEventReceiver.ACTION_SEND_ALL, AbstractHistoryEventReceiver.KEY_HISTORY_ALL_RECORD, all);
        assertTrue(shared.getAllHistory().toString(), shared.getAllHistory().contains(bob));
        assertFalse("another service's record stays hidden", shared.getAllHistory().stream().anyMatch(r -> r.getAccount().equals("carol")));

        broadcast(AbstractHistoryEventReceiver.ACTION_ADD_OR_UPDATE, AbstractHistoryEventReceiver.KEY_HISTORY_RECORD,
                new HistoryRecord(address, "alice", "changed", false, SynoService.MAIL));
        // Changing the current login's password must enqueue exactly one work item, which is run
        // here by hand.
        runHistoryEventService(1);
        assertEquals("the current login takes the new password", "changed", env.getPassword());

        broadcast(AbstractHistoryEventReceiver.ACTION_DELETE_ONE, AbstractHistoryEventReceiver.KEY_HISTORY_RECORD, bob);
        // Deleting a record that is not the current login enqueues no work.
        runHistoryEventService(0);
        assertFalse("a record without a session is dropped at once", shared.getAllHistory().contains(bob));

        HistoryRecord alice = new HistoryRecord(address, "alice", null, false, SynoService.MAIL);
        broadcast(AbstractHistoryEventReceiver.ACTION_DELETE_ONE, AbstractHistoryEventReceiver.KEY_HISTORY_RECORD, alice);
        runHistoryEventService(1);
        // Polls up to 300 times, idling the main looper and sleeping 100 ms each round (about 30 s
        // in all), until no cookie data remains. If the data never clears, the loop ends and the
        // assert fails.
        for (int i = 0; i < 300 && CookieManager.getInstance(app).getCookieData(alice) != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNull("the current login's session is ended", CookieManager.getInstance(app).getCookieData(alice));
        assertFalse("gone from the connection list", shared.getAllHistory().contains(alice));

        // From the launcher: the main screen tells that the account is removed and leaves for the login portal.
        StartApp.launch(StartApp.startIntent());
        // Launches the screen that the start screen started next.
        StartApp.launch(shadowOf(app).getNextStartedActivity());
        // Searches all shown dialogs for the AlertDialog whose message is the removed-account
        // text; orElseThrow fails the test if none is shown.
        AlertDialog removed = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && app.getString(R.string.str_current_account_is_removed).contentEquals(((TextView) dialog.findViewById(android.R.id.message)).getText()))
                .findFirst().orElseThrow();
        removed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginPortalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Confirming the dialog must also leave the login manager logged out.
        assertFalse(app.getTopManagerComponent().loginManager().isLogin());
    }

    /** Logs alice in as the login screens do; her server's address. */
    private String logIn() {
        StartApp.logInWithHistory(server);
        return "127.0.0.1:" + server.port();
    }

    private static void broadcast(String action, String key, Object data) {
        // The data travels as a JSON string extra. setPackage keeps the broadcast inside the app,
        // and the permission argument limits delivery to receivers that hold that permission.
        App.getInstance().sendBroadcast(new Intent(action).setPackage(App.getInstance().getPackageName())
                .putExtra(key, new Gson().toJson(data)), AbstractHistoryEventReceiver.PERMISSION);
        // Idling runs the receiver on the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runHistoryEventService(int expectedWork) throws Exception {
        // Checks how many items were enqueued before running them, so an event that enqueues
        // unexpected work, or no work, fails here.
        assertEquals(expectedWork, Jobs.work.size());
        HistoryEventService service = Robolectric.buildService(HistoryEventService.class).create().get();
        Method onHandleWork = HistoryEventService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is looked up on HistoryEventService itself and made accessible, so the
        // captured work runs synchronously in enqueue order.
        onHandleWork.setAccessible(true);
        for (Intent work : Jobs.work) {
            onHandleWork.invoke(service, work);
        }
        // Cleared so that the next call counts only new work.
        Jobs.work.clear();
    }
}
