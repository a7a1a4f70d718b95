package com.zalvono.dsmail.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import com.zalvono.dsmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepExpandStateSearchViewTest {

    @Test
    public void inflatesFromTheResourceApkAndTracksExpansion() {
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        KeepExpandStateSearchView view = new KeepExpandStateSearchView(ctx);
        assertNotNull(view.findViewById(R.id.search_src_text));
        view.onActionViewExpanded();
        assertTrue(view.isInActionViewExpanded());
        view.onActionViewCollapsed();
        assertFalse(view.isInActionViewExpanded());
    }
}
