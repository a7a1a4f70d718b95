/*
 * Base for the app's preference screens: each subclass supplies a title resource, which onCreate
 * applies after the platform setup, and on API 19 and below onResume switches the content view to
 * a software layer while newer versions keep the default.
 */
package com.zalvono.dsmail.activities;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import androidx.annotation.StringRes;

public abstract class BasePreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each preference screen names its own title.
        setTitle(getBaseTitleResId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            findViewById(android.R.id.content).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Read once in onCreate, so it must already return a valid string resource id at that point.
     */
    @StringRes
    protected abstract int getBaseTitleResId();
}
