/*
 * Shows the login settings, loading their entries from one XML resource straight into the activity
 * and titling the screen from a string resource; the nested fragment inflates the same resource
 * where a fragment hosts the entries.
 */
package com.zalvono.dsmail.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.dsmail.R;

public class LoginSettingsActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.login_settings);
    }

    // Title text 'login settings'
    @Override
    protected int getBaseTitleResId() {
        return R.string.login_settings;
    }

    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initPhone();
        }

        private void initPhone() {
            addPreferencesFromResource(R.xml.login_settings);
        }
    }
}
