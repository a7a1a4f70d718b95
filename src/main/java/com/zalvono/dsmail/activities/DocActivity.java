package com.zalvono.dsmail.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.zalvono.dsmail.R;
import com.zalvono.sylib.ui3.feedback.SupportFragment;
import com.zalvono.sylib.ui3.help.HelpFragment;
import com.zalvono.sylib.util.DeviceUtil;

import java.util.List;

/**
 * Shows the document entries as one preference fragment on phones and as headers on tablets.
 */
public class DocActivity extends BasePreferenceActivity {

    public static class PrefsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initPhone();
        }

        private void initPhone() {
            addPreferencesFromResource(R.xml.doc);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On phones the document entries are shown in a single preference fragment.
        if (DeviceUtil.isMobile(this)) {
            // replace() makes this fragment the only content on phones. The tag lets the fragment
            // be found again by name.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefsFragment(), "PrefsFragment")
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Only the phone's PrefsFragment gets here. The activity has no panel beside it, so the
        // entry's fragment takes its place; back returns to the entries.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, pref.getFragment(), pref.getExtras()))
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        if (DeviceUtil.isTablet(this)) {
            // On tablets the document entries are shown as headers.
            loadHeadersFromResource(R.xml.doc_headers, target);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return HelpFragment.class.getName().equalsIgnoreCase(fragmentName)
                || SupportFragment.class.getName().equalsIgnoreCase(fragmentName);
    }

    // Title text 'document'
    @Override
    protected int getBaseTitleResId() {
        return R.string.document;
    }

}
