/*
 * Runs the web API work classes against a local MailServer with one account, through a
 * RealWorkEnvironment pointed at the server's port. setUp runs a bare WebApiFetchWork first. Each
 * test then logs in through the environment's login work and sends ApiLabel requests through
 * RequestWork, which hands the call to AbstractApiRequestWork and keeps the parsed response. The
 * tests cover a create followed by a list, a failed login followed by NotLoginException, a
 * duplicate create failing with error code 441, and a SimpleCompoundWork whose list already sees
 * the label its earlier create made.
 */
package com.zalvono.sylib.syapi.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.zalvono.dsmail.model.data.label.LabelColor;
import com.zalvono.dsmail.net.request.ApiLabel;
import com.zalvono.dsmail.net.vos.member.LabelVo;
import com.zalvono.dsmail.net.vos.response.LabelListResponseVo;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.SimpleCompoundWork;
import com.zalvono.sylib.syapi.webapi.work.WebApiFetchWork;
import com.zalvono.sylib.syapi.webapi.work.environment.RealWorkEnvironment;
import com.zalvono.sylibx.login.model.LoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The web API framework that every network job runs through, against the stand-in server: the
 * login (LoginWork), the response envelope read into the app's response classes, an error code
 * turned into its exception, the not-logged-in path and a batched request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebApiFrameworkTest {
    /**
     * One color pair is reused for every label created.
     */
    private static final LabelColor COLOR = new LabelColor(Color.BLUE, Color.WHITE);

    private MailServer server;
    private RealWorkEnvironment env;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, which port() reads back for the connection and
        // the login data.
        server = MailServer.start(0, Map.of("alice", "secret"));
        env = new RealWorkEnvironment(RuntimeEnvironment.getApplication());
        env.setConnection(new ConnectData("127.0.0.1:" + server.port(), false));
        // Runs once before any test logs in; its result is not checked.
        new WebApiFetchWork<Void>(env).doWork();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The login work comes from the environment, so its outcome is kept there for later requests;
     * the wrong-password test relies on a failed login leaving later requests without a session.
     */
    private AbstractWork<?> login(String password) {
        AbstractWork<?> login = env.generateLoginWork(
                new LoginData("127.0.0.1:" + server.port(), "alice", false, false, password, null, null, null));
        login.doWork();
        return login;
    }

    /**
     * Runs synchronously via doWork and returns the work, so tests can read isSuccess,
     * getException and response.
     */
    private <T extends BasicResponseVo> RequestWork<T> run(Supplier<ApiRequestCall<T>> call) {
        RequestWork<T> work = new RequestWork<>(env, call);
        work.doWork();
        return work;
    }

    @Test
    public void afterLoginAnAnswerIsReadIntoTheAppsResponse() {
        assertTrue(login("secret").isSuccess());
        assertTrue(run(() -> new ApiLabel().setAsCreate("Work", COLOR, 0)).isSuccess());
        RequestWork<LabelListResponseVo> list = run(() -> new ApiLabel().setAsList(true, true));
        assertTrue(list.isSuccess());
        // Exactly one label, "Work", created just before on the same server.
        assertEquals(Arrays.asList("Work"), list.response.getLabelList().stream().map(LabelVo::getName).toList());
    }

    @Test
    public void aWrongPasswordFailsTheLoginAndLaterRequestsAreNotLoggedIn() {
        assertFalse(login("wrong").isSuccess());
        RequestWork<LabelListResponseVo> list = run(() -> new ApiLabel().setAsList(false, true));
        assertFalse(list.isSuccess());
        // After the failed login, the request fails before any server error code, as
        // NotLoginException.
        assertTrue(list.getException() instanceof NotLoginException);
    }

    @Test
    public void aServerErrorCodeBecomesTheExceptionOfThatCode() {
        assertTrue(login("secret").isSuccess());
        assertTrue(run(() -> new ApiLabel().setAsCreate("Work", COLOR, 0)).isSuccess());
        RequestWork<?> again = run(() -> new ApiLabel().setAsCreate("Work", COLOR, 0));
        // The second create with the same name is refused with code 441, wrapped in
        // WebApiErrorException; any other exception would fail the cast.
        assertEquals(441, ((WebApiErrorException) again.getException()).getWebApiError().getErrorCode());
    }

    @Test
    public void aBatchedRequestAnswersEachOfItsRequestsInOrder() {
        assertTrue(login("secret").isSuccess());
        RequestWork<?> create = new RequestWork<>(env, () -> new ApiLabel().setAsCreate("Travel", COLOR, 0));
        RequestWork<LabelListResponseVo> list = new RequestWork<>(env, () -> new ApiLabel().setAsList(false, true));
        // Both works run in list order within one batch; list seeing "Travel" at index 0 shows the
        // create was applied before the list was answered.
        SimpleCompoundWork<Void> batch = new SimpleCompoundWork<>(env, Arrays.asList(create, list));
        batch.doWork();
        assertTrue(batch.isSuccess());
        assertTrue(create.response.isSuccess());
        assertEquals("Travel", list.response.getLabelList().get(0).getName());
    }

    /** Sends one request of the app's request builders and keeps the answer. */
    static class RequestWork<T extends BasicResponseVo> extends AbstractApiRequestWork<Void, T> {
        /**
         * A Supplier, so the call is built when the framework asks through onPrepareRequestCall,
         * not when the work is constructed.
         */
        private final Supplier<ApiRequestCall<T>> call;
        /**
         * Set by onHandleResponse; it stays null when no response is handled.
         */
        T response;

        RequestWork(RealWorkEnvironment env, Supplier<ApiRequestCall<T>> call) {
            super(env);
            this.call = call;
        }

        @Override
        protected ApiRequestCall<T> onPrepareRequestCall() {
            return call.get();
        }

        @Override
        protected void onHandleResponse(T responseVo) {
            response = responseVo;
        }
    }
}
