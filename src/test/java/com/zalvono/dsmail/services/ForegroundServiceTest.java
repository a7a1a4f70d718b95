/*
 * Drives ForegroundService through one start and its destruction under Robolectric and checks
 * everything through the service's shadow. The start must put the service in the foreground with
 * the "updating" notification and make it call stopSelf on its own. Destroying it must then take
 * it out of the foreground and remove that notification.
 */
package com.zalvono.dsmail.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The foreground service shows the updating notification while it runs, stops itself, and takes it down. */
@RunWith(StartApp.Runner.class)
public class ForegroundServiceTest {

    @Test
    public void aStartRunsInTheForegroundThenStopsAndRemovesItsNotification() {
        App app = App.getInstance();
        Intent start = new Intent(app, ForegroundService.class).setAction(ForegroundService.ACTION__START_PUSH);
        // create() runs onCreate before onStartCommand, as a real start does; startCommand passes
        // flags 0 and start id 1.
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        ForegroundService service = controller.get();

        // The notification id is compared as the literal -2, so any change to the id the service
        // uses has to be repeated here.
        assertEquals(-2, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.update_indicator_status_updating),
                String.valueOf(shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue("it stops itself after the push check", shadowOf(service).isStoppedBySelf());

        // destroy() runs onDestroy; the two checks after it pass only if that path stops the
        // foreground and asks for the notification to be removed.
        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue("the notification goes with it", shadowOf(service).getNotificationShouldRemoved());
    }
}
