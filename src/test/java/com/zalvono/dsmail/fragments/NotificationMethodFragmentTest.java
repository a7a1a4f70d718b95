/*
 * Stores light as off through NotificationPreferenceHelper and then shows
 * NotificationMethodFragment as a dialog in a DisplayFragmentActivity. It reads the check state of
 * the dialog's ListView, toggles sound, dismisses the dialog and reads the helper again. The
 * helper must then show sound on, light unchanged and vibration still on. Rows are found by their
 * displayed title, so the test does not depend on row order.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.DisplayFragmentActivity;
import com.zalvono.dsmail.ext.FragmentExtKt;
import com.zalvono.dsmail.model.preference.NotificationPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The notification methods dialog shows the stored methods and stores the ones toggled when it closes. */
@RunWith(StartApp.Runner.class)
public class NotificationMethodFragmentTest {

    @Test
    public void aMethodToggledInTheDialogIsStoredWhenItCloses() throws Exception {
        // The same helper is used to set the starting state and to read the result after the
        // dialog closes.
        NotificationPreferenceHelper stored = new NotificationPreferenceHelper(RuntimeEnvironment.getApplication());
        // Set before the dialog opens, so the dialog's unchecked light row must come from storage.
        stored.setNotificationLight(false);
        FragmentActivity host = (FragmentActivity) StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), DisplayFragmentActivity.class));
        NotificationMethodFragment dialog = NotificationMethodFragment.newInstance();
        FragmentExtKt.showWithCheck(dialog, host.getSupportFragmentManager(), "notification_methods");
        idle();

        ListView methods = dialog.requireView().findViewById(R.id.lv_methods);
        int sound = row(methods, R.string.notification_sound);
        int light = row(methods, R.string.notification_light);
        assertFalse("sound is off until set", methods.isItemChecked(sound));
        assertFalse("light shows as stored", methods.isItemChecked(light));
        assertTrue(methods.isItemChecked(row(methods, R.string.notification_vibration)));

        // A null view and the position as id are enough for performItemClick to toggle the row's
        // checked state as a tap would.
        methods.performItemClick(null, sound, sound);
        // The stored values are read only after dismiss and idle, because storing is expected when
        // the dialog closes.
        dialog.dismiss();
        idle();
        assertTrue(stored.getNotificationSound());
        // Light must still be off, which shows that only the toggled row was written differently.
        assertFalse(stored.getNotificationLight());
        assertTrue(stored.getNotificationVibration());
    }

    /**
     * Returns the index of the adapter item equal to the title string. If no item matches, it
     * throws an AssertionError naming the missing text.
     */
    private static int row(ListView list, int title) {
        String text = list.getContext().getString(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void idle() {
        // Advances the main looper's clock by one second, so delayed dialog work runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
