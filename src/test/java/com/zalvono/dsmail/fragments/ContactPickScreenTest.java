package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.work.contact.ContactFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.util.BaseJavaScriptCallback;
import com.zalvono.dsmail.widget.recipient.RecipientLayout;
import com.zalvono.dsmail.widget.recipient.ZanyAutoCompleteTextView;
import com.zalvono.stub.mailserver.MailServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The composer's recipient field offers the server's contacts as one types, and picking one fills the field. */
@RunWith(StartApp.Runner.class)
public class ContactPickScreenTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));

    public ContactPickScreenTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickingAnOfferedContactFillsTheRecipientField() throws Exception {
        server.addContact("alice", "Carol Jones", "carol@example.org");
        server.addContact("alice", "Dave Smith", "dave@example.org");
        MailWorkEnvironment env = StartApp.connect(server);
        env.setLoginSuccess(true);
        App.getInstance().setAsLogin(); // the start, as a login leaves it: it loads the contacts stored so far, none
        App.getInstance().getUserComponent().contactManager().getContactPackageManager().getObservableWithNewContactData().blockingFirst();
        new ContactFetchAndUpdateWork(env).doWork(); // then its fetch of the server's contacts, not left to its timing
        Activity composer = StartApp.launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?subject=Hi"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        WebView editor = ThreadListScreenTest.find(composer.getWindow().getDecorView(), WebView.class);
        ((BaseJavaScriptCallback) shadowOf(editor).getJavascriptInterface(BaseJavaScriptCallback.CALLBACK_NAME_IN_JS))
                .jsOnDocumentReady(shadowOf(editor).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        RecipientLayout to = ThreadListScreenTest.find(composer.getWindow().getDecorView(), RecipientLayout.class);
        ZanyAutoCompleteTextView field = ThreadListScreenTest.find(to, ZanyAutoCompleteTextView.class);
        field.requestFocus();
        field.setText("jon"); // a part of the name
        ThreadListScreenTest.runUntil(() -> field.getAdapter().getCount() > 0); // nothing after that fetch reloads the contacts
        field.getOnItemClickListener().onItemClick(null, null, 0, 0); // the first offered row, as a tap on it
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = StartApp.texts(to);
        assertTrue(shown.toString(), shown.contains("Carol Jones") && !shown.contains("Dave Smith"));
        assertTrue(field.getText().toString(), field.getText().toString().isEmpty());
    }
}
