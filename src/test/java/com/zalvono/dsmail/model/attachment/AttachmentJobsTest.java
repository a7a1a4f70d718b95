/*
 * Follows attachments end to end: two files written to the app's cache are uploaded through
 * AttachmentManager, put in a draft that is saved and sent to alice's own address, and the
 * received mail is then opened on the main screen. There the attachment list is checked, the text
 * file is opened in another app, saved to Downloads through MediaStore, and the image is shown in
 * ShowImageFragment. setUp logs in with history and runs the login initialization work so the
 * session state the screens use is in place. The ok helper runs works synchronously; await and
 * ThreadListScreenTest.runUntil poll while the main looper drains. NATIVE graphics mode gives
 * Bitmap.compress a real PNG encoder and lets screens be written to image files.
 */
package com.zalvono.dsmail.model.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.ComposeSendTest;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.fragments.ReadingScreenTest;
import com.zalvono.dsmail.fragments.ShowImageFragment;
import com.zalvono.dsmail.fragments.ThreadListScreenTest;
import com.zalvono.dsmail.model.data.CompositionType;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.message.ComposingMessage;
import com.zalvono.dsmail.model.data.message.Message;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.work.draft.DraftSaveComplexWork;
import com.zalvono.dsmail.model.work.draft.DraftSendComplexWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.loginlogout.MailPlusLoginInitializationWork;
import com.zalvono.dsmail.util.file.FileInfo;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import me.relex.photodraweeview.PhotoDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Attachments: uploaded to a draft and sent, then on the reading screen of the received mail listed, opened, saved and viewed. */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentJobsTest {
    private MailServer server;
    private MailWorkEnvironment env;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        env = StartApp.logInWithHistory(server);
        ok(new MailPlusLoginInitializationWork(env, true)); // what the login screen fetches next, the usage limit with it
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the work itself rather than a result, so the caller reads what it needs from it,
     * such as the remote draft id from DraftSaveComplexWork.
     */
    private static <W extends AbstractWork<?>> W ok(W work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
        return work;
    }

    /** Lets the background works post back to the main looper until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep each, about 10 s of real time; idle runs only
        // tasks already due and does not move the looper's clock forward.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theReceivedMailListsBothAttachmentsWhichOpenInAViewerSaveToDownloadsAndShowInTheImageViewer() throws Exception {
        // "minutes of the meeting" is 22 bytes in UTF-8, which is the "22 bytes" the attachment
        // row is expected to show.
        byte[] bytes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        // A 40×30 bitmap filled with one colour and encoded as PNG, which is lossless so the
        // quality of 100 has no effect; the encoded size is known only at run time, so the
        // expected row text uses png.size().
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(230, 80, 20));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        List<FileInfo> files = new ArrayList<>();
        // Each file gets the name the received mail must list; a name ending in .png takes the
        // image bytes, the other the text bytes.
        for (String name : List.of("minutes.txt", "photo.png")) {
            File file = new File(context.getCacheDir(), name);
            Files.write(file.toPath(), name.endsWith(".png") ? png.toByteArray() : bytes);
            files.add(new FileInfo(file));
        }
        AttachmentManager composer = new AttachmentManager();
        // The uploads finish in the background, so the wait that follows ends only when exactly
        // two temporary attachments report success.
        composer.uploadAttachment(null, "alice@localhost", files.toArray(new FileInfo[0]));
        await(() -> composer.getAttachmentInfo().getTempAttachmentList().stream().filter(a -> a.isUploadSuccess()).count() == 2);

        ComposingMessage mail = new ComposingMessage(CompositionType.Create, new Message(), false);
        mail.setFrom(EmailAddress.fromNameAddress("Alice", "alice@localhost"));
        mail.setToList(List.of(EmailAddress.fromNameAddress("Alice", "alice@localhost")));
        mail.setSubject("Minutes");
        mail.setBodyForApi(new MessageBody("See attached", "<p>See attached</p>"));
        mail.setAllInlineImageUploaded(true);
        mail.setAttachmentInfo(composer.getAttachmentInfo());
        // The draft is saved first because its remote id is what DraftSendComplexWork sends.
        long draftId = ok(new DraftSaveComplexWork(env, mail)).getRemoteDraftId();
        ok(new DraftSendComplexWork(env, mail, draftId, true, -1));
        String inbox = ComposeSendTest.mailbox(server, "alice", "secret", -1); // the received mail lists both as attachments
        // The assertion matches an exact JSON fragment, so both names must appear in this order
        // with nothing else in that array.
        assertTrue(inbox, inbox.contains("\"attachment\":[\"minutes.txt\",\"photo.png\"]"));

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View"); // an app that opens text
        IntentFilter text = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers the activity and gives it a VIEW filter for text/plain in the default
        // category, so the package manager can resolve an intent that opens the text file.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, text);
        FragmentActivity main = (FragmentActivity) StartApp.launch(new Intent(context, MainActivity.class));
        // The thread is found by subject and by the sender shown as "Me", since alice sent the
        // mail to herself.
        ReadingScreenTest.openThread(main, "Minutes", "Me");
        ReadingScreenTest.pagesReady(main.getWindow().getDecorView());
        RecyclerView[] shown = new RecyclerView[1]; // the received copy's list; the thread's sent copy is folded
        // The search is repeated each round because the visible attachment list can appear only
        // after the message pages are laid out; the one-element array carries the found view out
        // of the lambda.
        ThreadListScreenTest.runUntil(() -> (shown[0] = shownList(main.getWindow().getDecorView())) != null
                && StartApp.texts(shown[0]).containsAll(List.of("minutes.txt", "photo.png")));
        RecyclerView list = shown[0];
        // Exact order and text: each name is followed by its size line, the PNG's size taken from
        // the encoded stream.
        assertEquals(List.of("minutes.txt", "22 bytes", "photo.png", png.size() + " bytes"), StartApp.texts(list));
        StartApp.writePng(main.getWindow().getDecorView(), new File("target/start/reading-attachments.png"));

        // Drains the start requests already queued so that the next started activity checked below
        // is the one caused by the attachment click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's own start-up requests, such as the permission one
        }
        ThreadListScreenTest.clickable(ThreadListScreenTest.withText(list, "minutes.txt")).performClick(); // downloads it, then hands it to the viewer
        ThreadListScreenTest.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        // Queries the opened content URI for its display name and size, so the check covers what
        // the receiving app reads and not only the intent's type.
        try (Cursor row = context.getContentResolver().query(opened.getData(), new String[] {"_display_name", "_size"}, null, null, null)) {
            assertTrue(row.moveToFirst()); // what the viewer is given to read
            assertEquals("minutes.txt", row.getString(0));
            assertEquals(bytes.length, row.getLong(1));
        }

        shadowOf(context.getContentResolver()).setNextDatabaseIdForInserts(0); // MediaStore's stand-in answers the insert with .../1
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Registers a stream for the Downloads entry with id 1, the id the insert returns after
        // the line above, so whatever the save writes there is captured.
        shadowOf(context.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);
        ((View) ThreadListScreenTest.withText(list, "minutes.txt").getParent()).findViewById(R.id.iv_attachment_action).performClick();
        // Save is chosen from the popup opened by the row's action icon; the wait then ends when
        // the captured stream holds 22 bytes, the text file's length.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_save, 0);
        ThreadListScreenTest.runUntil(() -> saved.size() == bytes.length);
        assertArrayEquals(bytes, saved.toByteArray());

        ThreadListScreenTest.clickable(ThreadListScreenTest.withText(list, "photo.png")).performClick();
        // Tapping the photo row opens the image viewer as a fragment, which imageViewer finds
        // anywhere in the fragment tree.
        ThreadListScreenTest.runUntil(() -> imageViewer(main.getSupportFragmentManager()) != null);
        ShowImageFragment images = imageViewer(main.getSupportFragmentManager());
        PhotoDraweeView photo = images.requireView().findViewById(R.id.ivt_photo);
        ThreadListScreenTest.runUntil(() -> photo.getHierarchy().hasImage()); // drawn through Fresco's pipeline
        assertTrue(photo.getHierarchy().hasImage());
        // The viewer is a dialog fragment, so the screenshot is taken from its dialog window
        // rather than from the activity's window.
        StartApp.writePng(images.requireDialog().getWindow().getDecorView(), new File("target/start/image-viewer.png"));
    }

    /**
     * Depth-first search for the first rv_attachment view that is shown; isShown needs the view
     * and all its ancestors to be visible, which passes over the list of the folded sent copy.
     */
    private static RecyclerView shownList(View view) {
        if (view.getId() == R.id.rv_attachment && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first through the manager's fragments and then their child managers, returning the
     * first ShowImageFragment found or null when there is none.
     */
    private static ShowImageFragment imageViewer(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            ShowImageFragment found = fragment instanceof ShowImageFragment ? (ShowImageFragment) fragment : imageViewer(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
