/*
 * Drives the app's mail works end to end against a MailServer that each test starts with two
 * accounts, alice and bob. setUp points the shared MailWorkEnvironment at the server, runs the
 * fetch-web-API work and logs alice in. It then marks the app logged in and drains the
 * initialization executor, so every test begins with a session and a settled user component. Each
 * work runs synchronously through ok, which fails the test with the work's exception if it does
 * not succeed. Results are read back through a DataSetController filled by ThreadListComplexWork,
 * through the thread database helpers, or through the managers of the user component.
 */
package com.zalvono.dsmail.model.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.datasource.DataSetInfo;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.label.LabelColor;
import com.zalvono.dsmail.model.data.message.ComposingMessage;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.data.search.SearchCondition;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.draft.DraftFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.draft.DraftSaveComplexWork;
import com.zalvono.dsmail.model.work.draft.DraftSendComplexWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.label.LabelCreateWork;
import com.zalvono.dsmail.model.work.message.MessageFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.message.MessageSetReadWork;
import com.zalvono.dsmail.model.work.message.MessageSetStarWork;
import com.zalvono.dsmail.model.work.thread.ThreadDeleteWork;
import com.zalvono.dsmail.model.work.thread.ThreadListComplexWork;
import com.zalvono.dsmail.model.work.thread.ThreadMoveMailboxWork;
import com.zalvono.dsmail.providers.thread.ThreadUtils;
import com.zalvono.dsmail.util.request.InitializeRequestHelper;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylibx.login.model.LoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/** The mail data jobs through the app's own works, logged in against the stand-in server. */
@RunWith(StartApp.Runner.class)
public class MailWorksTest {
    /**
     * Started fresh before each test and stopped after it, so mail delivered by one test is never
     * seen by another.
     */
    private MailServer server;
    /**
     * Taken from StatusManager and so shared with the app code under test; setUp points it at this
     * test's server port.
     */
    private MailWorkEnvironment env;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Both accounts use the password that login always sends; bob is used only by the draft
        // test, which logs in as him to check delivery.
        server = MailServer.start(0, Map.of("alice", "secret", "bob", "secret"));
        context = RuntimeEnvironment.getApplication();
        env = StatusManager.getMailWorkEnvironmentInstance();
        // Set before the fetch work below, which talks to whatever connection the environment
        // holds at that moment.
        env.setConnection(new ConnectData("127.0.0.1:" + server.port(), false));
        // The first call on the new connection, made before any login on the same environment.
        ok(env.generateFetchWebApiWork());
        login("alice");
        App.getInstance().setAsLogin();
        // The user component loads its managers from the database on this executor; waiting for
        // it keeps that load of the still empty database from replacing what a work stores.
        CompletableFuture.runAsync(() -> { }, InitializeRequestHelper.INITIALIZATION_EXECUTOR).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs the given account in with the shared password, using the same loopback address and
     * server port as setUp; the draft test calls it a second time to switch the environment to
     * bob.
     */
    private void login(String account) {
        ok(env.generateLoginWork(new LoginData("127.0.0.1:" + server.port(), account, false, false, "secret", null, null, null)));
    }

    /**
     * Runs a work synchronously and asserts isSuccess, with the work's exception as the failure
     * text ("null" through String.valueOf when none was recorded); returning the work typed as W
     * lets callers read its result in the same expression.
     */
    private static <W extends AbstractWork<?>> W ok(W work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
        return work;
    }

    /** Runs the thread list work as the list screen does and returns what its data set then holds. */
    private List<MessageThreadPreview> threads(DataSourceInfo source) {
        // A new controller for each call, so the list holds only what this one fetch produced for
        // the given source.
        DataSetController controller = new DataSetController(context);
        controller.setDataSourceInfo(source);
        ok(new ThreadListComplexWork(env, new DataSetInfo(source, controller), true));
        // This is what the work put into the controller's data set, not what the database holds;
        // the first test checks the database separately.
        return controller.queryDataSet().getThreadList();
    }

    private static List<String> subjects(List<MessageThreadPreview> threads) {
        return threads.stream().map(MessageThreadPreview::getSubject).collect(Collectors.toList());
    }

    @Test
    public void theThreadListFetchStoresTheMailboxesLabelsAndInboxThreads() throws Exception {
        // Created before the list fetch so that fetch also stores this label; the label id is read
        // back from the work at the end.
        LabelCreateWork label = ok(new LabelCreateWork(env, "Work", new LabelColor(Color.BLUE, Color.WHITE), 0));
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch", "<p>Noon?</p>");
        DataSourceInfo source = DataSourceInfo.Companion.generateInbox();
        List<String> inbox = subjects(threads(source));
        // Compared as sets so the order of the list does not matter; "Welcome" is on the server
        // for alice before anything is delivered here.
        assertEquals(Set.of("Welcome", "Lunch"), new HashSet<>(inbox));
        // Polls up to 300 times with 100 ms sleeps, about 30 seconds, until the database holds
        // both thread ids; if they never appear, the assertion below fails on whatever was stored.
        for (int i = 0; i < 300 && ThreadUtils.INSTANCE.queryMessageThreadIdListByDataSource(context, source).size() < 2; i++) {
            Thread.sleep(100); // the list is saved to the database on a thread of its own
        }
        assertEquals(new HashSet<>(inbox), new HashSet<>(subjects(ThreadUtils.INSTANCE.queryMessageThreadPreviewListByDataSource(context, source))));
        // Mailbox -4 must now be known to the user component's mailbox manager, which the same
        // fetch fills.
        assertNotNull(App.getInstance().getUserComponent().mailboxManager().queryMailbox(-4));
        assertEquals("Work", App.getInstance().getUserComponent().labelManager().queryLabel(label.getResultLabelId()).getName());
    }

    @Test
    public void aSearchListsOnlyTheThreadsThatMatchItsCondition() {
        server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Invoice 42", "<p>Due</p>");
        server.deliverMail("\"Dave\" <dave@example.org>", "alice", "Lunch", "<p>Noon?</p>");
        SearchCondition condition = new SearchCondition();
        condition.setSubject("Invoice");
        // Two mails are delivered so the subject condition has one to leave out; the result is
        // compared as an ordered list of exactly one, so both "Lunch" and "Welcome" must be
        // excluded.
        assertEquals(List.of("Invoice 42"), subjects(threads(DataSourceInfo.Companion.generateBySearch(condition))));
    }

    @Test
    public void readingAMessageFetchesItsBody() {
        // deliverMail returns the server's message id, which is the id the fetch work takes.
        long id = server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch", "<p>Noon?</p>");
        Message message = ok(new MessageFetchAndUpdateWork(env, id, false)).getMessageList().get(0);
        assertEquals("Lunch", message.getSubject());
        // The HTML is the failure message, so a mismatch shows the body that was received.
        assertTrue(message.getBody().getHtml(), message.getBody().getHtml().contains("Noon?"));
    }

    @Test
    public void aThreadMarkedReadAndStarredThenMovedIsSoInItsNewMailboxUntilDeleted() {
        long id = server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch", "<p>Noon?</p>");
        // The thread id comes from the fetched message because the move and delete works take
        // thread ids, while the read and star works take message ids.
        long threadId = ok(new MessageFetchAndUpdateWork(env, id, false)).getMessageList().get(0).getThreadId();
        ok(new MessageSetReadWork(env, List.of(id), true, false));
        ok(new MessageSetStarWork(env, List.of(id), true));
        // The two list fetches that follow check that the thread left the inbox and now shows
        // under mailbox -2.
        ok(new ThreadMoveMailboxWork(env, List.of(threadId), -2, -1));
        assertFalse(subjects(threads(DataSourceInfo.Companion.generateInbox())).contains("Lunch"));
        MessageThreadPreview moved = threads(DataSourceInfo.Companion.generateByMailbox(-2)).get(0);
        assertEquals("Lunch", moved.getSubject());
        // Both flags set before the move must survive it: starred, with no unread message.
        assertTrue(moved.isStarred() && !moved.isWithUnread());
        ok(new ThreadDeleteWork(env, List.of(threadId)));
        // The same list work that found the thread under -2 must now return an empty list.
        assertEquals(List.of(), threads(DataSourceInfo.Companion.generateByMailbox(-2)));
    }

    @Test
    public void aSavedDraftIsSentToSentAndToTheLocalRecipientsInbox() {
        ComposingMessage mail = new ComposingMessage(CompositionType.Create, new Message(), false);
        mail.setFrom(EmailAddress.fromNameAddress("Alice", "alice@localhost"));
        mail.setToList(List.of(EmailAddress.fromNameAddress("Bob", "bob@localhost")));
        mail.setSubject("Plan");
        mail.setBodyForApi(new MessageBody("Hi", "<p>Hi</p>"));
        mail.setAllInlineImageUploaded(true); // as the composer marks it once inline images are up
        // The save returns the server's draft id, used both to read the draft back and to send it.
        long draftId = ok(new DraftSaveComplexWork(env, mail)).getRemoteDraftId();
        assertEquals("Plan", ok(new DraftFetchAndUpdateWork(env, draftId)).getMessageList().get(0).getSubject());
        // The send takes both the composed mail and the saved draft's id.
        ok(new DraftSendComplexWork(env, mail, draftId, true, -1));
        // Mailbox -4 must list exactly the sent subject.
        assertEquals(List.of("Plan"), subjects(threads(DataSourceInfo.Companion.generateByMailbox(-4))));
        // Not run through ok, because failure is the expected result: a draft that has been sent
        // must no longer be fetchable.
        DraftFetchAndUpdateWork sentDraft = new DraftFetchAndUpdateWork(env, draftId);
        sentDraft.doWork();
        assertFalse("the draft is gone once sent", sentDraft.isSuccess());
        // Switches the same environment to bob; contains is used rather than equality, so other
        // mail in his inbox does not matter.
        login("bob");
        assertTrue(subjects(threads(DataSourceInfo.Companion.generateInbox())).contains("Plan"));
    }
}
