package com.zalvono.dsmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.activities.LoginPortalActivity;
import com.zalvono.dsmail.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start: App, then the launcher activity, the agreement, and the login portal. */
@RunWith(StartApp.Runner.class)
public class StartTest {

    @Test
    public void withNoAccountTheLauncherAsksForTheAgreementThenOpensTheLoginPortal() throws Exception {
        Activity splash = StartApp.launch(StartApp.startIntent());
        assertEquals(SplashActivity.class, splash.getClass());
        DialogFragment agreement = (DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager()
                .findFragmentByTag("gdpr_agreement_dialog");
        assertNotNull("the agreement is asked for", agreement);
        assertNull("nothing opens before the agreement", nextStarted());

        TextView agree = agreement.requireView().findViewById(R.id.gdpr_agree);
        assertEquals(splash.getString(R.string.lib_gdpr_tos_btn_cn_udc_accept), agree.getText().toString());
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = nextStarted();
        assertEquals(LoginPortalActivity.class.getName(), next.getComponent().getClassName());
        Activity portal = StartApp.launch(next);
        assertTrue(StartApp.texts(portal.getWindow().getDecorView()).contains(portal.getString(R.string.login_title)));
    }

    @Test
    public void withTheAgreementGivenTheLauncherGoesStraightToTheLoginPortal() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", true).commit();
        Activity splash = StartApp.launch(StartApp.startIntent());
        assertNull(((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("gdpr_agreement_dialog"));
        assertEquals(LoginPortalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
