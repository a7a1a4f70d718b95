/*
 * Runs the app's AI works (settings, permission check, text completion, summary storage and
 * retrieval) against a mail server created before each test, checking both each work's outcome and
 * what AIRepository keeps locally. setUp starts the server, connects a work environment to it and
 * marks the app as logged in, so every work in a test shares that environment; tearDown stops the
 * server. The ok helper runs a work synchronously on the test thread and returns the result it
 * hands to a status handler. The await helper instead drives the main looper, for the summary
 * helper whose callback arrives there.
 */
package com.zalvono.dsmail.model.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.adapters.multiplemessage.SummaryType;
import com.zalvono.dsmail.model.ai.data.AISummary;
import com.zalvono.dsmail.model.data.datasource.DataSetInfo;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.pgp.PgpManager;
import com.zalvono.dsmail.model.work.MailClientSettingWork;
import com.zalvono.dsmail.net.exception.AIException;
import com.zalvono.dsmail.model.work.ai.AICheckPermissionWork;
import com.zalvono.dsmail.model.work.ai.AICompletionWork;
import com.zalvono.dsmail.model.work.ai.AISummaryGetWork;
import com.zalvono.dsmail.model.work.ai.AISummarySetWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.message.MessageFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.thread.ThreadDeleteWork;
import com.zalvono.dsmail.model.work.thread.ThreadListComplexWork;
import com.zalvono.dsmail.repository.AIRepository;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The AI writer and summary, through the app's works against the stand-in server's AI, and the local summary cache. */
@RunWith(StartApp.Runner.class)
public class AiJobsTest {
    /**
     * A new server per test, so summaries and delivered mail on the server side do not carry from
     * one test into the next.
     */
    private MailServer server;
    private MailWorkEnvironment env;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        env = StartApp.connect(server);
        App.getInstance().setAsLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the work on the calling thread, asserts success with the work's exception text as the
     * failure message so a broken work shows why, then reads its result through a
     * SimpleWorkStatusHandler; R follows from the work, e.g. a list of messages for
     * MessageFetchAndUpdateWork.
     */
    private static <R, W extends AbstractWork<R>> R ok(W work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
        SimpleWorkStatusHandler<R> handler = new SimpleWorkStatusHandler<>();
        work.deliverOutcome(handler);
        return handler.getResult();
    }

    /**
     * Up to 1500 rounds, each moving the main looper's clock forward 100 ms and sleeping 20 ms of
     * real time so background threads progress, about 30 s of wall time in all; the final
     * assertion fails the test if done never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theWriterMendsGrammarOnceTheServerGrantsAi() {
        ok(new MailClientSettingWork(env)); // the server's AI switch, read at log-in
        ok(new AICheckPermissionWork(env));
        assertTrue(AIRepository.canUseAI());
        // The result comes back as Object; its string form includes the wrapped text, so "i has a
        // apple" passes once the answer contains "an apple".
        Object mended = ok(AICompletionWork.Companion.generateForFixGrammar(env, "i has a apple")); // a kotlin.Result
        assertTrue(String.valueOf(mended), String.valueOf(mended).contains("an apple"));
    }

    @Test
    public void aTextTooLongForTheModelFailsWithItsOwnMessage() {
        // "word ".repeat(5000) is 25,000 characters; the work is run directly rather than through
        // ok, since failing is the expected outcome here.
        AICompletionWork tooLong = AICompletionWork.Companion.generateForMakeShorter(env, "word ".repeat(5000));
        tooLong.doWork();
        assertFalse(tooLong.isSuccess());
        // The cast means an exception of any other type ends the test with a ClassCastException;
        // the check pins the string resource shown for this failure.
        assertEquals(R.string.ai_context_length_exceeded, ((AIException) tooLong.getException()).getMessageResId());
    }

    @Test
    public void aSummaryThatIsAnEmptyCodeBlockIsReadAsNoSummary() {
        long id = server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Report", "<p>Please send the report by Friday.</p>");
        // Fetching the delivered message gives the thread id that summaries are stored under;
        // get(0) takes the first message returned.
        long threadId = ok(new MessageFetchAndUpdateWork(env, id, false)).get(0).getThreadId();
        // The AI's answer, kept on the server as it came: an empty code block.
        ok(new AISummarySetWork(env, new AISummary("```\n```", false, "cmpl-1", SummaryType.Brief.getServerValue(), 1L, threadId), true));

        // Reading the summary back is what fills the local cache; an answer that is only an empty
        // fenced block must leave no entry for the thread, so the lookup returns null.
        ok(new AISummaryGetWork(env, threadId, true));
        assertNull(AIRepository.INSTANCE.getLocalAISummary(threadId));
    }

    @Test
    public void aThreadSummaryIsKeptOnTheServerAndLocallyUntilTheThreadGoes() throws Exception {
        long id = server.deliverMail("\"Carol\" <carol@example.org>", "alice", "Report", "<p>Please send the report by Friday.</p>");
        DataSourceInfo inbox = DataSourceInfo.Companion.generateInbox();
        DataSetController controller = new DataSetController(context);
        controller.setDataSourceInfo(inbox);
        ok(new ThreadListComplexWork(env, new DataSetInfo(inbox, controller), true));
        Message message = ok(new MessageFetchAndUpdateWork(env, id, false)).get(0);
        long threadId = message.getThreadId();

        // The helper needs a context and a PgpManager before generateSummary; the success callback
        // stores the summary for the await, and the error callback fails the test.
        AISummaryHelper helper = new AISummaryHelper();
        helper.setContext(context);
        helper.setPgpManager(new PgpManager());
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        AISummary[] made = new AISummary[1];
        helper.generateSummary(screen, List.of(message), SummaryType.Brief, summary -> {
            made[0] = summary;
            return kotlin.Unit.INSTANCE;
        }, error -> {
            throw new AssertionError(error);
        });
        await(() -> made[0] != null);
        assertTrue(made[0].getContent(), made[0].getContent().contains("report"));
        assertNotNull(AIRepository.INSTANCE.getLocalAISummary(threadId));
        // One second past the summary's generation time, the helper reports the remote copy should
        // be fetched.
        assertTrue(helper.needToFetchRemoteAISummary(threadId, made[0].getGeneratedSecond() + 1));

        // Deleting the thread, then reloading the inbox list, is what clears the local summary;
        // the await polls because that removal completes in the background.
        ok(new ThreadDeleteWork(env, List.of(threadId)));
        ok(new ThreadListComplexWork(env, new DataSetInfo(inbox, controller), true));
        await(() -> AIRepository.INSTANCE.getLocalAISummary(threadId) == null);
        assertNull(AIRepository.INSTANCE.getLocalAISummary(threadId));
    }
}
