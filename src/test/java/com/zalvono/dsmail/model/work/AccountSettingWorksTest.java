/*
 * Runs several of the app's server works directly against a MailServer, each through ok. That
 * helper runs a work synchronously, fails the test with the work's exception if it did not
 * succeed, and returns the result delivered to a SimpleWorkStatusHandler. Before each test, setUp
 * connects to a fresh server and marks the app as logged in. The tests upload a sticker and send
 * it inline in a mail, read the default SMTP signature, set and list the notification mailboxes,
 * and write auto reply settings and read them back.
 */
package com.zalvono.dsmail.model.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.attachment.AttachmentManager;
import com.zalvono.dsmail.model.attachment.data.Sticker;
import com.zalvono.dsmail.model.autoreply.CustomAutoReply;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.message.ComposingMessage;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.autoreply.ForwardReply;
import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.model.work.autoreply.CustomAutoReplyCreateWork;
import com.zalvono.dsmail.model.work.autoreply.CustomAutoReplyListWork;
import com.zalvono.dsmail.model.work.autoreply.ForwardReplyGetWork;
import com.zalvono.dsmail.model.work.autoreply.ForwardReplySetWork;
import com.zalvono.dsmail.model.work.draft.DraftSaveComplexWork;
import com.zalvono.dsmail.model.work.draft.DraftSendComplexWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.message.MessageFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.sticker.StickerComplexWork;
import com.zalvono.dsmail.providers.SignatureUtils;
import com.zalvono.dsmail.providers.sticker.StickerUtils;
import com.zalvono.dsmail.repository.ForwardReplyRepository;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

/** Stickers, signatures, notification settings and auto reply, each changed or read on the server through the app's works. */
@RunWith(StartApp.Runner.class)
public class AccountSettingWorksTest {
    private MailServer server;
    private MailWorkEnvironment env;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps settings written in one test out of the next.
        server = MailServer.start(0, Map.of("alice", "secret"));
        // StartApp.connect is used here, and the login state is set separately on the next line.
        env = StartApp.connect(server);
        App.getInstance().setAsLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * R is the work's result type. The value comes from the outcome that deliverOutcome hands to
     * the handler, not from the work directly, and it may be null if no result was delivered.
     */
    private static <R, W extends AbstractWork<R>> R ok(W work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
        SimpleWorkStatusHandler<R> handler = new SimpleWorkStatusHandler<>();
        work.deliverOutcome(handler);
        return handler.getResult();
    }

    @Test
    public void theStickersAreListedAndOneIsSentInAMail() throws Exception {
        // The work stores the sticker list locally, and the test reads it back from there.
        ok(new StickerComplexWork(env));
        List<Sticker> stickers = StickerUtils.INSTANCE.queryStickerList(env.getContext());
        assertFalse(stickers.isEmpty());
        AttachmentManager composer = new AttachmentManager();
        // sticker-1 is the key under which the upload's content id appears in the inline image
        // map.
        composer.uploadSticker(stickers.get(0), "sticker-1");
        // Polls up to 600 times at 50 ms, about 30 s, until the upload has recorded a content id.
        for (int i = 0; i < 600 && composer.getUploadedInlineImageIdMap().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String contentId = composer.getUploadedInlineImageIdMap().get("sticker-1");
        ComposingMessage mail = new ComposingMessage(CompositionType.Create, new Message(), false);
        mail.setFrom(EmailAddress.fromNameAddress("Alice", "alice@localhost"));
        mail.setToList(List.of(EmailAddress.fromNameAddress("Alice", "alice@localhost")));
        mail.setSubject("Smile");
        // The HTML refers to the uploaded image only by its content id, in both attributes.
        mail.setBodyForApi(new MessageBody("", "<img src=\"cid:" + contentId + "\" syno-mc-cid=\"" + contentId + "\">"));
        mail.setAllInlineImageUploaded(true);
        mail.setAttachmentInfo(composer.getAttachmentInfo());
        DraftSaveComplexWork save = new DraftSaveComplexWork(env, mail);
        ok(save);
        // The send reuses the remote draft id that the save returned.
        DraftSendComplexWork send = new DraftSendComplexWork(env, mail, save.getRemoteDraftId(), true, -1);
        ok(send);
        // The sent message is fetched by the id that the send reports, and the first message in
        // the result is taken.
        Message sent = ok(new MessageFetchAndUpdateWork(env, send.getRemoteDraftId(), false)).get(0);
        assertTrue(sent.getBody().getHtml().contains(contentId));
        assertEquals(1, sent.getAttachmentList().size()); // the sticker's image goes with the mail
    }

    @Test
    public void theSendersSignatureIsReadFromTheServer() {
        ok(new SettingSmtpSignatureListComplexWork(env));
        // The list work stores the signatures locally; the check reads the default SMTP account's
        // signature back through SignatureUtils.
        String signature = SignatureUtils.INSTANCE.getSignature(StatusManager.getAccountManagerInstance().getSmtpDefaultAccount(), false).getSignature();
        assertTrue(signature, signature.contains("alice@localhost"));
    }

    @Test
    public void aNewMailSourceSetOnTheServerIsListedBack() {
        // Only mailbox -2, enabled, is sent, so the listed ids must be exactly [-2].
        ok(new SettingNotificationSetWork(env, List.of(new DataSourceConfigItem(DataSourceInfo.Companion.generateByMailbox(-2), true))));
        assertEquals(List.of(-2), ok(new SettingNotificationListWork(env)).getMailboxIdList());
    }

    @Test
    public void anAutoReplySetOnTheServerIsReadBackIntoTheLocalStore() {
        ForwardReply away = new ForwardReply(false, "", false, true, 0, 0, "Away", "Back on Monday");
        ok(new ForwardReplySetWork(env, away));
        // The local copy is first overwritten with an empty reply, so the equality below can hold
        // only if the get work wrote the server's value.
        ForwardReplyRepository.INSTANCE.setLocalForwardReply(env, new ForwardReply(false, "", false, false, 0, 0, "", ""));
        ok(new ForwardReplyGetWork(env));
        assertEquals(away, ForwardReplyRepository.INSTANCE.getLocalForwardReply());
        // A custom auto reply for one sender is created, then read back through the list work.
        ok(new CustomAutoReplyCreateWork(env, new CustomAutoReply("carol@example.org", "Hi Carol", "Back soon", "")));
        Object custom = ok(new CustomAutoReplyListWork(env)); // a kotlin.Result, read through its text
        assertTrue(String.valueOf(custom), String.valueOf(custom).contains("subject=Hi Carol"));
    }
}
