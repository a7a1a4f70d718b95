package com.zalvono.sylib.ui3.feedback;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zalvono.sylibx.applog.ui.R;
import com.zalvono.sylibx.applog.ui.SyLogUi;

/**
 * The feedback entry of a preference screen. The app's route to its support is its log: the log
 * screen keeps the log setting and the log files, which the user shares from there.
 */
public class SupportFragment extends PreferenceFragment {

    private static final String LOG = "log";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        Preference log = new Preference(getActivity());
        log.setKey(LOG);
        log.setTitle(R.string.applog_str_logs);
        // A click on the entry starts this intent.
        log.setIntent(SyLogUi.getLaunchSettingIntent(getActivity()));
        screen.addPreference(log);
        setPreferenceScreen(screen);
    }
}
