/*
 * Declares one method through which an activity hands out its ActivityComponent.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.injection.component.ActivityComponent;

public interface IfBaseActivity {
    ActivityComponent getActivityComponent();
}
