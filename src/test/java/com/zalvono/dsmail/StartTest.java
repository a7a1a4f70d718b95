/*
 * Drives the app's start under Robolectric with the StartApp runner. The first two tests launch
 * the start intent and check that the splash screen only moves on to the login portal once the
 * agreement is given, either by clicking agree in its dialog or by a stored flag. The third test
 * builds the mail screen with no account logged in and checks that the shown dialog ends the
 * activity. Robolectric records started activities instead of running them, so nextStarted reads
 * that record and the test launches the recorded intent itself.
 */
package com.zalvono.dsmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.activities.MainActivity;
import com.zalvono.dsmail.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: App, then the launcher activity, the agreement, and the login portal; the mail screen opened with no account. */
@RunWith(StartApp.Runner.class)
public class StartTest {

    @Test
    public void withNoAccountTheLauncherAsksForTheAgreementThenOpensTheLoginPortal() throws Exception {
        Activity splash = StartApp.launch(StartApp.startIntent());
        assertEquals(SplashActivity.class, splash.getClass());
        // The agreement is a fragment on the splash screen's support fragment manager, found by
        // its tag and not by its view.
        DialogFragment agreement = (DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager()
                .findFragmentByTag("gdpr_agreement_dialog");
        assertNotNull("the agreement is asked for", agreement);
        // A null intent here shows the splash screen started nothing while the agreement was
        // unanswered.
        assertNull("nothing opens before the agreement", nextStarted());

        TextView agree = agreement.requireView().findViewById(R.id.gdpr_agree);
        assertEquals(splash.getString(R.string.lib_gdpr_tos_btn_cn_udc_accept), agree.getText().toString());
        agree.performClick();
        // The click's follow-up work may be posted to the main looper, so the looper is run before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = nextStarted();
        assertEquals(LoginPortalActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is launched by hand, so the portal's own screen can be checked.
        Activity portal = StartApp.launch(next);
        assertTrue(StartApp.texts(portal.getWindow().getDecorView()).contains(portal.getString(R.string.login_title)));
    }

    @Test
    public void withTheAgreementGivenTheLauncherGoesStraightToTheLoginPortal() throws Exception {
        // The flag is written with commit and not apply, so it is on disk before the splash screen
        // reads it; the splash screen then skips the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", true).commit();
        Activity splash = StartApp.launch(StartApp.startIntent());
        assertNull(((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("gdpr_agreement_dialog"));
        // With the agreement given, the first recorded start is already the login portal.
        assertEquals(LoginPortalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withNoAccountTheMailScreenShowsTheNotLoggedInDialogAndCloses() throws Exception {
        // setup takes the activity through create, start and resume, as a real launch would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // The not-logged-in dialog may be shown from a posted message, so the looper is run before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(StartApp.texts(dialog.getWindow().getDecorView()).contains(main.get().getString(R.string.error_create_link_first)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
        // The controller's lifecycle calls are needed because Robolectric does not tear down a
        // finishing activity on its own.
        main.pause().stop().destroy(); // as Android ends a finished activity
    }

    /**
     * Each call removes the intent it returns from Robolectric's record, so a second call gives
     * the next started intent or null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
