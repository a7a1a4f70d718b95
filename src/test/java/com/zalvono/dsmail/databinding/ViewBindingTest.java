/*
 * Checks the generated BottomButtonLayoutBinding under Robolectric with a plain Application,
 * inflating through a context wrapped in the app theme. One test inflates into a parent and
 * compares each bound field with the view found by its id. The other binds an empty FrameLayout
 * and expects a NullPointerException that names the absent id.
 */
package com.zalvono.dsmail.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalvono.dsmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource pipeline: a binding class inflates its layout from the resource apk and finds its views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewBindingTest {

    /**
     * The theme wrapper lets the layout's theme attributes resolve during inflation.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void inflatesItsLayoutAndBindsEachView() {
        FrameLayout parent = new FrameLayout(context);
        BottomButtonLayoutBinding binding = BottomButtonLayoutBinding.inflate(LayoutInflater.from(context), parent, true);
        // Attaching to parent makes the binding's root the parent's first child.
        assertSame(binding.getRoot(), parent.getChildAt(0));
        assertEquals(R.id.btn_cancel, binding.btnCancel.getId());
        assertEquals(R.id.btn_done, binding.btnDone.getId());
        assertSame(binding.divider, binding.getRoot().findViewById(R.id.divider));
    }

    @Test
    public void bindingAViewWithoutTheLayoutsViewsNamesTheFirstMissingId() {
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> BottomButtonLayoutBinding.bind(new FrameLayout(context)));
        // The message gives the full resource name, package:id/name, and the empty frame lacks
        // btn_cancel.
        assertEquals("Missing required view with ID: com.zalvono.dsmail:id/btn_cancel", e.getMessage());
    }
}
