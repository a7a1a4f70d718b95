package com.zalvono.dsmail.activities;

import android.os.Build;
import android.preference.PreferenceActivity;
import android.view.View;

public abstract class BasePreferenceActivity extends PreferenceActivity {
    @Override
    public void onResume() {
        super.onResume();
        // On KitKat and older, the content view is drawn in software. Newer releases keep the
        // default layer type.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            findViewById(android.R.id.content).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
