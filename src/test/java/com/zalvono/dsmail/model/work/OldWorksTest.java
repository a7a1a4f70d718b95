/*
 * Runs older works and a sync action against a MailServer in a single test, with alice logged in
 * through StartApp.logIn after the important-mail API is advertised. The important-mail setting
 * work is checked through AccountManager. A mailbox move made through a cache-manager sync action
 * is polled with waitFor. The joint delete of a message and a draft is checked through the thread
 * list of mailbox -6 and a draft fetch that must fail. subjects runs ThreadListComplexWork for a
 * mailbox and returns the subjects it found.
 */
package com.zalvono.dsmail.model.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.datasource.DataSetInfo;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.message.ComposingMessage;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.sync.MessageSetMailboxAction;
import com.zalvono.dsmail.model.work.draft.DraftFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.draft.DraftSaveComplexWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.message.MessageFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.thread.ThreadListComplexWork;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The older works and actions that the build keeps: the important-mail setting, a message moved by
 * its sync action, and messages and drafts deleted together, each against the stand-in server.
 */
@RunWith(StartApp.Runner.class)
public class OldWorksTest {
    /**
     * Started when the instance is built and stopped in tearDown after the test.
     */
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));
    /**
     * Set inside the test by logIn, so subjects can only be called after that point.
     */
    private MailWorkEnvironment env;

    /**
     * The throws clause is there because the field initializer calling MailServer.start can throw,
     * and Java requires every constructor to declare checked exceptions thrown by instance
     * initializers.
     */
    public OldWorksTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theImportantMailSettingAMessageMoveAndADeleteReachTheServer() throws Exception {
        // Advertised before logIn and before the setting work that calls this API.
        server.advertise("SYNO.MailClient.Setting.ImportantMail", 1);
        env = StartApp.logIn(server);
        AccountManager accounts = StatusManager.getAccountManagerInstance();
        // Starts false, so the true read after the work can only come from what the work stored.
        assertFalse(accounts.isAdminEnableImportantMail());
        ok(new SettingImportantMailGetWork<Void>(env));
        assertTrue("the admin switch of important mail is kept", accounts.isAdminEnableImportantMail());

        long lunch = server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Lunch", "<p>Noon?</p>");
        Message message = ok(new MessageFetchAndUpdateWork(env, lunch, false)).getMessageList().get(0);
        // The move is applied as a sync action through the cache manager rather than as a work, so
        // its result is waited for below instead of checked at once.
        StatusManager.getCacheManagerInstance().applySyncAction(MessageSetMailboxAction.generateInstance(message, -2));
        waitFor(() -> subjects(-2).contains("Lunch"));
        // Lunch must also have left mailbox -1, not only appeared under -2.
        assertFalse(subjects(-1).contains("Lunch"));

        ComposingMessage mail = new ComposingMessage(CompositionType.Create, new Message(), false);
        mail.setFrom(EmailAddress.fromNameAddress("Alice", "alice@localhost"));
        mail.setToList(List.of(EmailAddress.fromNameAddress("Bob", "bob@localhost")));
        mail.setSubject("Plan");
        mail.setBodyForApi(new MessageBody("Hi", "<p>Hi</p>"));
        mail.setAllInlineImageUploaded(true);
        long draftId = ok(new DraftSaveComplexWork(env, mail)).getRemoteDraftId();
        // Deletes the Lunch message and the saved draft in one call, with message ids and draft
        // ids passed as separate lists.
        ok(new MessageDeleteWork(env, List.of(lunch), List.of(draftId)));
        // After the delete, Lunch must be the only subject listed in mailbox -6.
        assertEquals(List.of("Lunch"), subjects(-6));
        // Not run through ok, because the fetch is expected to fail once the draft has been
        // discarded.
        DraftFetchAndUpdateWork draft = new DraftFetchAndUpdateWork(env, draftId);
        draft.doWork();
        assertFalse("the draft is discarded", draft.isSuccess());
    }

    private static <W extends AbstractWork<?>> W ok(W work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
        return work;
    }

    /** The subjects that the thread list work finds in a mailbox. */
    private List<String> subjects(int mailboxId) {
        // A new controller for each call, so the list holds only what this fetch found for the
        // mailbox; env must already be set by logIn.
        DataSourceInfo source = DataSourceInfo.Companion.generateByMailbox(mailboxId);
        DataSetController controller = new DataSetController(RuntimeEnvironment.getApplication());
        controller.setDataSourceInfo(source);
        ok(new ThreadListComplexWork(env, new DataSetInfo(source, controller), true));
        return controller.queryDataSet().getThreadList().stream()
                .map(MessageThreadPreview::getSubject).collect(Collectors.toList());
    }

    /**
     * Polls up to 100 times, running pending main-looper tasks before each 100 ms sleep, about 10
     * seconds in all; the final assertTrue checks once more, so a condition still false after the
     * last try fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
