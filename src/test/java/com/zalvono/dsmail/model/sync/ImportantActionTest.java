/*
 * Logs in, loads the inbox into its data-set controller with ThreadListComplexWork and takes the
 * first thread. It then reports that thread important through the cache manager's sync action
 * path. The flag is checked in three places: at once in the controller's cached list, then in the
 * server's list of important subjects and in the IMPORTANT column of the thread's row. Next a new
 * mail is delivered, the priority mailboxes are fetched through the user component's manager, and
 * the first one is loaded into its own controller, which must list only the thread marked
 * important. waitFor polls because these updates finish off the test thread.
 */
package com.zalvono.dsmail.model.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.datasource.DataSetInfo;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.thread.ThreadListComplexWork;
import com.zalvono.dsmail.providers.common.CommonDbUtil;
import com.zalvono.dsmail.providers.thread.ThreadColumns;
import com.zalvono.dsmail.providers.thread.ThreadUtils;
import com.zalvono.dsmail.util.PriorityMailboxManager;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * A thread reported important through the app's sync action queue is marked so on the server and in
 * the thread table, and the cached thread list shows it.
 */
@RunWith(StartApp.Runner.class)
public class ImportantActionTest {
    /**
     * Each test instance starts its own server; tearDown stops it.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    /**
     * The field initializer throws a checked exception, so every constructor must declare it.
     */
    public ImportantActionTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aThreadReportedImportantIsSoOnTheServerAndInTheDatabase() throws Exception {
        MailWorkEnvironment env = StartApp.logIn(server);
        Context context = RuntimeEnvironment.getApplication();
        DataSourceInfo inbox = DataSourceInfo.Companion.generateInbox();
        DataSetController controller = App.getInstance().getTopManagerComponent().dataSetManager().getDataSetControllerNonNull(inbox);
        ThreadListComplexWork fetch = new ThreadListComplexWork(env, new DataSetInfo(inbox, controller), true);
        fetch.doWork();
        // If the work failed, its exception text becomes the failure message.
        assertTrue(String.valueOf(fetch.getException()), fetch.isSuccess());
        // Index 0 is taken as the Welcome thread; the later subject checks depend on this.
        MessageThreadPreview welcome = controller.queryDataSet().getThreadList().get(0);
        long id = welcome.getId();
        // The row can reach the thread table after the controller's list is ready, so the test
        // waits for the id there before reading it.
        waitFor(() -> ThreadUtils.INSTANCE.queryMessageThreadIdListByDataSource(context, inbox).contains(id));
        // Baseline values: nothing important on the server and a false flag in the row, so the
        // later checks prove a change.
        assertEquals(List.of(), server.importantSubjects("alice"));
        assertEquals(Boolean.FALSE, importantInDb(context, id));

        ThreadReportImportantAction action = ThreadReportImportantAction.generateInstance(welcome, true);
        StatusManager.getCacheManagerInstance().applySyncAction(action);
        // Checked without waiting, so the cache must already be updated when applySyncAction
        // returns; the server and the table are only awaited afterwards.
        assertTrue("the cached list shows it at once", controller.queryDataSet().getThreadList().get(0).isImportant());
        waitFor(() -> server.importantSubjects("alice").equals(List.of("Welcome")));
        waitFor(() -> Boolean.TRUE.equals(importantInDb(context, id)));

        // Priority mailbox on, as its switch fetches it: the server's section is the Important
        // mailbox, which lists the mail marked important and not a later one.
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch?", "<p>At noon</p>");
        PriorityMailboxManager priority = App.getInstance().getUserComponent().priorityMailboxManager();
        boolean[] failed = {false};
        // The request takes an activity, so a fully set up ComponentActivity is built. The failure
        // callback is a Kotlin function that must return Unit.
        priority.requestToFetchPriorityMailbox(Robolectric.buildActivity(ComponentActivity.class).setup().get(), () -> {
            failed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // The failure flag ends the wait early instead of letting it run its full 10 s; get(0)
        // below still fails if the list is empty.
        waitFor(() -> failed[0] || !priority.getPriorityMailboxList().isEmpty());
        PriorityMailbox important = priority.getPriorityMailboxList().get(0);
        DataSourceInfo source = DataSourceInfo.Companion.generateByPriorityMailbox(important);
        DataSetController shown = App.getInstance().getTopManagerComponent().dataSetManager().getDataSetControllerNonNull(source);
        ThreadListComplexWork list = new ThreadListComplexWork(env, new DataSetInfo(source, shown), true);
        list.doWork();
        assertTrue(String.valueOf(list.getException()), list.isSuccess());
        // The check uses exact list equality, so the later mail Lunch? must not appear.
        waitFor(() -> shown.queryDataSet().getThreadList().stream().map(MessageThreadPreview::getSubject).collect(Collectors.toList()).equals(List.of("Welcome")));
    }

    /**
     * Maps the single IMPORTANT column of the thread's row to true when it is nonzero; callers
     * compare the boxed result through Boolean.TRUE and Boolean.FALSE.
     */
    private static Boolean importantInDb(Context context, long threadId) {
        return CommonDbUtil.INSTANCE.queryData(context, ThreadColumns.INSTANCE.getContentUriForThread(threadId),
                new String[]{ThreadColumns.IMPORTANT}, null, null, null,
                cursor -> cursor.getInt(0) != 0);
    }

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 100 ms, about 10 s in all;
     * the final assert checks once more, so a condition met during the last sleep still passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
