package com.zalvono.dsmail.model.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.attachment.data.Attachment;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.datasource.DataSetInfo;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController;
import com.zalvono.dsmail.model.data.message.ComposingMessage;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBase;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.notification.NotificationType;
import com.zalvono.dsmail.model.work.attachment.CopyFileToDownloadWork;
import com.zalvono.dsmail.model.work.draft.DraftSaveComplexWork;
import com.zalvono.dsmail.model.work.draft.DraftSendComplexWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.message.MessageFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.thread.ThreadListComplexWork;
import com.zalvono.dsmail.util.file.FileInfo;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Attachments: uploaded to a draft and sent, then downloaded from the received mail, opened and saved. */
@RunWith(StartApp.Runner.class)
public class AttachmentJobsTest {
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

    private static <W extends AbstractWork<?>> W ok(W work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
        return work;
    }

    /** Lets the background works post back to the main looper until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void anAttachmentSentWithADraftIsDownloadedFromTheReceivedMailThenOpenedAndSaved() throws Exception {
        byte[] bytes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        File file = new File(context.getCacheDir(), "minutes.txt");
        Files.write(file.toPath(), bytes);
        AttachmentManager composer = new AttachmentManager();
        composer.uploadAttachment(null, "alice@localhost", new FileInfo[] {new FileInfo(file)});
        await(() -> composer.getAttachmentInfo().getTempAttachmentList().get(0).isUploadSuccess());

        ComposingMessage mail = new ComposingMessage(CompositionType.Create, new Message(), false);
        mail.setFrom(EmailAddress.fromNameAddress("Alice", "alice@localhost"));
        mail.setToList(List.of(EmailAddress.fromNameAddress("Alice", "alice@localhost")));
        mail.setSubject("Minutes");
        mail.setBodyForApi(new MessageBody("See attached", "<p>See attached</p>"));
        mail.setAllInlineImageUploaded(true);
        mail.setAttachmentInfo(composer.getAttachmentInfo());
        long draftId = ok(new DraftSaveComplexWork(env, mail)).getRemoteDraftId();
        ok(new DraftSendComplexWork(env, mail, draftId, true, -1));

        DataSourceInfo inbox = DataSourceInfo.Companion.generateInbox();
        DataSetController controller = new DataSetController(context);
        controller.setDataSourceInfo(inbox);
        ok(new ThreadListComplexWork(env, new DataSetInfo(inbox, controller), true));
        long receivedId = controller.queryDataSet().getThreadList().stream()
                .flatMap(thread -> thread.getUnmergedMessageList().stream())
                .filter(m -> m.getMailboxId() == -1 && "Minutes".equals(m.getSubject()))
                .findFirst().map(MessageBase::getId).orElseThrow();
        List<Attachment> attachments = ok(new MessageFetchAndUpdateWork(env, receivedId, false)).getMessageList().get(0).getAttachmentList();
        assertEquals("minutes.txt", attachments.get(0).getName());

        AttachmentManager viewer = new AttachmentManager();
        viewer.swapContent(receivedId, attachments, null);
        Attachment[] downloaded = new Attachment[1];
        viewer.triggerToDownload(0, attachment -> {
            downloaded[0] = attachment;
            return kotlin.Unit.INSTANCE;
        });
        await(() -> downloaded[0] != null);
        Uri opened = downloaded[0].getOpenUri(); // what another app is given to open it
        await(() -> "text/plain".equals(context.getContentResolver().getType(opened))); // once the fetched message is stored
        try (Cursor row = context.getContentResolver().query(opened, new String[] {"_display_name", "_size"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("minutes.txt", row.getString(0));
            assertEquals(bytes.length, row.getLong(1));
        }

        shadowOf(context.getContentResolver()).setNextDatabaseIdForInserts(0); // MediaStore's stand-in answers the insert with .../1
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(context.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);
        ok(new CopyFileToDownloadWork(env, "minutes.txt", downloaded[0].getPathDownload(), NotificationType.MAIL));
        assertArrayEquals(bytes, saved.toByteArray());
    }
}
