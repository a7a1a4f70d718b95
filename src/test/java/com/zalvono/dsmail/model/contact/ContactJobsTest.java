/*
 * Checks how contacts reach the composer's recipient field. setUp connects to a MailServer that
 * leaves out the contacts packages. Each test creates a contact on the server with
 * MailContactCreateWork and stores it locally with MailContactAllFetchAndUpdateWork. The first
 * test adds device contacts through a ContactsContract provider and loads them into the
 * ContactManager; the second restarts the server so that a later fetch fails. Both end by
 * filtering a CandidateAdapter with typed text and reading the first suggestion's address.
 */
package com.zalvono.dsmail.model.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.adapters.CandidateAdapter;
import com.zalvono.dsmail.model.contact.data.MailContact;
import com.zalvono.dsmail.model.contact.data.NameDetail;
import com.zalvono.dsmail.model.work.contact.MailContactAllFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.contact.MailContactCreateWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.Map;

/** Contacts: the server's address book and the device's contacts, merged, and one picked as a recipient. */
@RunWith(StartApp.Runner.class)
public class ContactJobsTest {
    private MailServer server;
    private MailWorkEnvironment env;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed here; the second test reads the port in use back through port() to
        // restart on it.
        server = MailServer.start(0, Map.of("alice", "secret"));
        // An older server, without the contacts package: the app keeps its contacts in the mail address book.
        server.leaveOut("SYNO.Contacts.Contact", "SYNO.Contacts.Addressbook", "SYNO.Contacts.Label");
        env = StartApp.connect(server);
        App.getInstance().setAsLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the work synchronously and fails with the work's exception text if it did not succeed.
     */
    private static void ok(AbstractWork<?> work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
    }

    /** The recipient typed so far, as the composer's field offers the matching contacts and takes the first. */
    private static String pick(CandidateAdapter adapter, String typed) throws InterruptedException {
        // Filtering is asynchronous, so the loop idles the main looper and sleeps 20 ms up to 1500
        // times (about 30 seconds) until a suggestion appears. The first suggestion is then turned
        // into the text the field would take.
        adapter.getFilter().filter(typed);
        for (int i = 0; i < 1500 && adapter.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return String.valueOf(adapter.getFilter().convertResultToString(adapter.getItem(0)));
    }

    @Test
    public void aContactFromTheServerAndOneFromTheDeviceAreOfferedAsRecipients() throws Exception {
        MailContact carol = new MailContact();
        carol.setNameDetail(new NameDetail("Carol", null, "Jones"));
        carol.setMailList(List.of(new MailContact.ContactItem<>("carol@example.org")));
        ok(new MailContactCreateWork(env, carol));
        ok(new MailContactAllFetchAndUpdateWork(env));

        // The provider answers every query, whatever the URI, projection or selection, with the
        // same two rows; insert, update and delete change nothing.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA});
                rows.addRow(new Object[] {"Dave Device", "Dave Device", "dave@example.org"});
                // An address without a label of its own, as most are: it goes by its contact's name.
                rows.addRow(new Object[] {"Erin Phone", null, "erin@example.org"});
                return rows;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Grants the permission that reading device contacts requires.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A plain started activity serves as the composer's context.
        Activity composer = Robolectric.buildActivity(Activity.class).setup().get();
        ContactManager contacts = App.getInstance().getUserComponent().contactManager();
        // Blocks until the device contacts are loaded into the manager, so that filtering sees
        // them.
        contacts.loadFromDevice(composer).blockingAwait();

        CandidateAdapter adapter = new CandidateAdapter(composer, contacts, null, false);
        assertEquals("carol@example.org", pick(adapter, "caro"));
        // Each pick uses a fresh adapter. A reused one would already have a nonzero count, so the
        // wait in pick would end at once on stale results.
        assertEquals("dave@example.org", pick(new CandidateAdapter(composer, contacts, null, false), "dave"));
        CandidateAdapter erin = new CandidateAdapter(composer, contacts, null, false);
        assertEquals("erin@example.org", pick(erin, "erin"));
        // Erin's row has no email display name, and the expected name is the contact's
        // DISPLAY_NAME.
        assertEquals("Erin Phone", erin.getItem(0).getDisplayName(composer));
    }

    @Test
    public void aFailedContactFetchKeepsTheStoredContacts() throws Exception {
        MailContact carol = new MailContact();
        carol.setNameDetail(new NameDetail("Carol", null, "Jones"));
        carol.setMailList(List.of(new MailContact.ContactItem<>("carol@example.org")));
        ok(new MailContactCreateWork(env, carol));
        ok(new MailContactAllFetchAndUpdateWork(env));

        // The server restarts and has lost the app's session: it answers the contact group and
        // contact lists of the next fetch with an error.
        int port = server.port();
        // Restarting on the same port keeps env pointing at the new server, which has no record of
        // the earlier session.
        server.stop();
        server = MailServer.start(port, Map.of("alice", "secret"));
        MailContactAllFetchAndUpdateWork failed = new MailContactAllFetchAndUpdateWork(env);
        failed.doWork();
        // The fetch must fail for this test to show that the stored contacts survive it.
        assertFalse(failed.isSuccess());

        Activity composer = Robolectric.buildActivity(Activity.class).setup().get();
        ContactManager contacts = App.getInstance().getUserComponent().contactManager();
        // Carol is still offered, read from what the first fetch stored.
        assertEquals("carol@example.org", pick(new CandidateAdapter(composer, contacts, null, false), "caro"));
    }
}
