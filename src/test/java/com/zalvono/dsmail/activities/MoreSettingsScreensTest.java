/*
 * Checks two settings screens whose choices are stored on the local MailServer: the sources that
 * raise new-mail notifications, and the PGP key refresh and switch. setUp starts the server and
 * logs the app in through StartApp.logIn, so every test begins with a session. api makes its own
 * web API calls as alice to seed the server and read it back, apart from the app's session. open
 * launches the host activity with a fragment_type extra and fetches the fragment by tag, and
 * results are awaited with runUntil or idle.
 */
package com.zalvono.dsmail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.fragments.ThreadListScreenTest;
import com.zalvono.dsmail.model.pgp.PgpKeyManager;
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper;
import com.zalvono.dsmail.model.runtime.PreferenceUtilities;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.mailbox.MailboxListComplexWork;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The settings screens whose choices live on the stand-in server: new-mail sources and PGP keys. */
@RunWith(StartApp.Runner.class)
@SuppressWarnings("unchecked")
public class MoreSettingsScreensTest {
    private MailServer server;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        StartApp.logIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newMailSourcesChosenInTheirScreenAreSetOnTheServerAndKeptForTheUnreadCount() throws Exception {
        // Seeds the server so that one mailbox is already a notification source before the screen
        // loads; the JSON is URL-encoded because it travels as a query parameter.
        api("SYNO.MailClient.Setting.Notification&method=set&config=" + URLEncoder.encode(
                "[{\"type\":\"mailbox\",\"id\":-1,\"enabled\":true}]", StandardCharsets.UTF_8));
        // Runs the mailbox list work synchronously on the test thread, so the mailboxes exist
        // locally before the screen asks for them.
        ok(new MailboxListComplexWork(StatusManager.getMailWorkEnvironmentInstance())); // as the mail screens fetch them
        View screen = open(DisplayFragmentActivity.class, "new_mail_notification", "manage_mailbox").requireView();
        // The rows arrive after the screen starts, so this waits until both are laid out and the
        // content container is visible.
        runUntil(() -> StartApp.texts(screen).containsAll(List.of("Starred", "Inbox")) && screen.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        rowWithText(screen.findViewById(R.id.rv_mailboxes), "Starred").performClick();
        // One second of looper time lets the tap's update reach the rows before their check icons
        // are read.
        idle();
        for (String chosen : List.of("Starred", "Inbox")) { // each chosen source shows its check
            assertTrue(chosen, rowWithText(screen.findViewById(R.id.rv_mailboxes), chosen).findViewById(R.id.iv_check).isActivated());
        }
        screen.findViewById(R.id.btn_done).performClick();
        // The Done tap saves asynchronously, so the server's list is polled until the starred
        // source appears enabled. The mailbox entry seeded at the start must still be there
        // afterwards.
        runUntil(() -> api("SYNO.MailClient.Setting.Notification&method=list").contains("\"type\":\"star\",\"id\":0,\"enabled\":true"));
        assertTrue(api("SYNO.MailClient.Setting.Notification&method=list").contains("\"type\":\"mailbox\",\"id\":-1,\"enabled\":true"));
        // Kept for the unread count: the Inbox stays with the added Starred.
        runUntil(() -> kept().contains("\"with_star\":true") && kept().contains("\"mailbox_id_list\":[-1]"));
    }

    @Test
    public void pgpKeysRefreshedFromTheServerAndTheSwitchAreWhereTheComposerReadsThem() throws Exception {
        // Builds a fresh RSA key pair and turns it into a PGP public key whose user ID carries a
        // positive certification signed with its own private key. This gives the key an identity
        // that the key manager can look up by e-mail address.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date());
        PGPSignatureGenerator certifier = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256));
        certifier.init(PGPSignature.POSITIVE_CERTIFICATION, pair.getPrivateKey());
        PGPPublicKey key = PGPPublicKey.addCertification(pair.getPublicKey(), "Bob <bob@example.com>",
                certifier.generateCertification("Bob <bob@example.com>", pair.getPublicKey()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the armored stream writes the armor trailer, so out holds the complete armored
        // key only after this block.
        try (ArmoredOutputStream armored = new ArmoredOutputStream(out)) {
            key.encode(armored);
        }
        // The key goes to the server, not to the app; the app sees it only after the refresh
        // below.
        api("SYNO.MailClient.PGPKey&method=upload&text=" + URLEncoder.encode(out.toString(StandardCharsets.UTF_8), StandardCharsets.UTF_8));

        PreferenceFragmentCompat screen = open(DisplayPreferenceActivity.class, "pgp", "PrefsFragment");
        // The refresh row is found by its shown title in the preference list rather than by a key.
        ThreadListScreenTest.clickable(ThreadListScreenTest.withText(screen.getListView(), screen.getString(R.string.pgp_refresh_keys))).performClick(); // the row as shown
        PgpKeyManager keys = App.getInstance().getUserComponent().pgpKeyManager();
        runUntil(() -> !keys.getPublicKeyForEncryption("bob@example.com").isEmpty());
        // The key returned for the certified address must be the uploaded one, compared by key ID.
        assertEquals(key.getKeyID(), keys.getPublicKeyForEncryption("bob@example.com").iterator().next().getKeyID());

        // One click on the enable_pgp preference is expected to leave the stored setting false.
        screen.findPreference("enable_pgp").performClick();
        idle();
        assertFalse(PreferenceUtilities.INSTANCE.getEnablePgp());
    }

    private String kept() {
        // Reads the source config the app keeps in the account's preferences. The empty default
        // makes the contains checks fail until the config is written.
        return AccountPreferenceHelper.INSTANCE.getAccountPreference(StatusManager.getMailWorkEnvironmentInstance())
                .getString("new_mail_source_config", "");
    }

    private static View rowWithText(RecyclerView list, String text) {
        // Only rows currently laid out in the RecyclerView are searched; a missing row fails with
        // the texts that are shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + StartApp.texts(list));
    }

    /** Opens a settings screen as the settings list does: the host activity with its fragment_type. */
    private static <T extends Fragment> T open(Class<?> host, String type, String tag) throws Exception {
        // The unchecked cast to T relies on the tag naming a fragment of the caller's type; a tag
        // with no fragment gives null.
        FragmentActivity activity = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), host).putExtra("fragment_type", type));
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** One call of the server's web API as alice, apart from the app. */
    private String api(String apiAndParams) {
        // Logs in anew on each call and pulls the sid out of the reply with a regex. If the reply
        // holds no sid, replaceAll leaves the whole body in place, and that body is sent as the
        // sid.
        try (var in = new URL(server.baseUrl() + "webapi/entry.cgi?api=SYNO.API.Auth&method=login&version=3&account=alice&passwd=secret").openStream()) {
            String sid = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*\"sid\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            // apiAndParams is appended after api=, so it must already carry the method and encoded
            // parameters. Any I/O failure ends the test as an AssertionError.
            try (var answer = new URL(server.baseUrl() + "webapi/entry.cgi?version=1&_sid=" + sid + "&api=" + apiAndParams).openStream()) {
                return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void ok(AbstractWork<?> work) {
        // Runs the work on the calling thread and, when it did not succeed, fails with its stored
        // exception as the message.
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
    }

    private static void idle() {
        // Advances only the main looper's clock, with no real sleep, so it does not wait for
        // background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // A 30 s wall-clock limit, with 100 ms of looper time and 20 ms of real sleep per round.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
