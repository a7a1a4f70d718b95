/*
 * Checks calendar reminders end to end against a local MailServer. setUp logs in with history,
 * syncs the calendar user, registers a push token and waits until the calendar push account is
 * paired. Each test then seeds events on the server, runs a background event-list sync and reads
 * the alarms held by Robolectric's AlarmManager shadow. Firing an alarm feeds its saved intent
 * straight into CalendarEventReceiver and counts the notifications that name the event. The second
 * test shows that only the alarm of the latest scheduling produces a notification, and only once.
 */
package com.zalvono.dsmail.model.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.push.record.PushRecordHelper;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork;
import com.zalvono.dsmail.model.work.calendar.CalendarSyncUserWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.receivers.CalendarEventReceiver;
import com.zalvono.dsmail.model.notification.NotificationType;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylibx.pushutil.common.internal.PushCallbackUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Comparator;
import java.util.Map;

/**
 * A server event with a reminder, once synced, gets an exact alarm at the reminder's time; when
 * the alarm fires, a notification names the event.
 */
@RunWith(StartApp.Runner.class)
public class CalendarReminderTest {
    private final MailServer server = MailServer.start(0, Map.of("alice", "secret"));
    private final App app = App.getInstance();
    private MailWorkEnvironment env;

    /**
     * The field initializer above calls MailServer.start, whose checked exception every
     * constructor must therefore declare.
     */
    public CalendarReminderTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Sets the "agreed" flag before login; commit writes it synchronously, so it is in place
        // for what follows.
        app.getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        // Logged in as the login screens leave it (history record, cookies), then paired for pushes:
        // mail, its key exchange, then the calendar.
        env = StartApp.logInWithHistory(server);
        MailPlusServerInfoManager.setup(env.getApiManager());
        new CalendarSyncUserWork(env).doWork();
        PushCallbackUtil.INSTANCE.onReceiveRegisterToken(app, "device-token");
        String calendar = NotificationType.CALENDAR.getPackageName();
        // Polls up to 100 times, idling the main looper and sleeping 100 ms each round, so pairing
        // gets about 10 seconds before the assert below fails.
        for (int i = 0; i < 100 && PushRecordHelper.INSTANCE.getCurrentDsAccountId(calendar) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull("paired for calendar pushes", PushRecordHelper.INSTANCE.getCurrentDsAccountId(calendar));
        // Lets the shadow report that exact alarms may be scheduled, since the reminder is
        // expected to get one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** Seeds an event starting in that many hours with a reminder 10 minutes before, syncs, and returns the next alarm. */
    private ShadowAlarmManager.ScheduledAlarm syncEventWithReminder(String title, int hoursAhead) {
        // Times are in epoch seconds: with hoursAhead 2 the event starts 7200 s from now and ends
        // 1800 s (half an hour) later.
        long start = System.currentTimeMillis() / 1000 + hoursAhead * 3600L;
        server.addEvent("alice", title, start, start + 1800, 10);
        CalendarEventListComplexWork sync = CalendarEventListComplexWork.Companion.generateInstanceForBackgroundSync(env);
        sync.doWork();
        assertTrue(String.valueOf(sync.getException()), sync.isSuccess());
        // The event's alarm, not the daily summary's (request code 0x20000001), which comes first on some hours of the day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() != 0x20000001)
                .min(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)).orElse(null);
        assertNotNull("an alarm is set", alarm);
        return alarm;
    }

    private long fire(ShadowAlarmManager.ScheduledAlarm alarm, String title) {
        // Delivers the alarm's saved intent directly, then idles the main looper so posted work
        // finishes before notifications are counted.
        new CalendarEventReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Counts every posted notification whose title ends with ": " plus the title, so an
        // earlier notification is counted too unless it was cleared.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith(": " + title)).count();
    }

    @Test
    public void anEventWithAReminderGetsAnAlarmThatShowsANotification() {
        ShadowAlarmManager.ScheduledAlarm alarm = syncEventWithReminder("Checkup", 2);
        // Two hours ahead is 120 minutes; less the 10-minute reminder that leaves 110. Both sides
        // are whole minutes since the epoch and may differ by one.
        assertEquals(System.currentTimeMillis() / 60000 + 110, alarm.getTriggerAtMs() / 60000, 1.0);
        assertEquals("a notification names the event", 1, fire(alarm, "Checkup"));
    }

    @Test
    public void anAlarmOfAnEarlierSchedulingOrFiredTwiceShowsNothingMore() throws Exception {
        ShadowAlarmManager.ScheduledAlarm earlier = syncEventWithReminder("Checkup", 2);
        Thread.sleep(5); // the next scheduling gets another tag
        ShadowAlarmManager.ScheduledAlarm current = syncEventWithReminder("Review", 1);
        // The earlier alarm's intent still reaches the receiver but yields no notification.
        assertEquals("superseded by the new scheduling", 0, fire(earlier, "Checkup"));
        assertEquals(1, fire(current, "Review"));
        // Clears the notification just shown, so the next count sees only new ones.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertEquals("the same alarm again within 30 s", 0, fire(current, "Review"));
    }
}
