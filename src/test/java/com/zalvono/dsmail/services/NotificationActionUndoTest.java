package com.zalvono.dsmail.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.address.EmailAddress;
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** An action from a new-mail notification that is undone in time, or that the server refuses, brings the notification back. */
public class NotificationActionUndoTest extends NotificationActionTestBase {
    public NotificationActionUndoTest() throws Exception {
    }

    @Test
    public void anUndoneOrRefusedActionShowsTheNotificationAgain() throws Exception {
        // Undone within the 3 s the delete waits for: it is not sent.
        press(NotificationActionService.ACTION__MESSAGE_DELETE);
        // The undo notification's button, as the system draws it from the notification's view.
        Button button = shown().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.undo_button);
        assertEquals("Undo", button.getText().toString());
        button.performClick();
        Intent undo = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationActionService.class, undo).create().startCommand(0, 2);
        waitFor(() -> shown().actions != null);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(subject, String.valueOf(shown().extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull("still in the inbox", inboxThread(subject));

        // Refused by the server, as the mail is gone from it: the error is told.
        messageId = 999999;
        app.getTopManagerComponent().newMailManager().handleToAddNewMail(new NavigationMailInfo(EmailAddress.fromAllDescription("Carol <carol@example.org>"),
                "Gone", "", messageId, messageId, -1, inbox, inbox, false), "acct-1");
        press(NotificationActionService.ACTION__MESSAGE_ARCHIVE);
        waitFor(() -> shown().actions != null);
        assertNotNull("the error is told", ShadowToast.getTextOfLatestToast());
    }
}
