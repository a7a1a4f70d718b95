package com.zalvono.dsmail.services;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A new-mail notification's button acts on the server and clears the notification. */
public class NotificationActionServiceTest extends NotificationActionTestBase {
    public NotificationActionServiceTest() throws Exception {
    }

    @Test
    public void readFromTheNotificationMarksTheMailReadOnTheServerAndClearsIt() throws Exception {
        press(NotificationActionService.ACTION__MESSAGE_SET_READ);
        waitFor(() -> (thread = inboxThread(subject)) != null && message().isRead());
        assertNull(shown());
    }
}
