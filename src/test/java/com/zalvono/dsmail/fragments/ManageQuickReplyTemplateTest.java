/*
 * Hosts ManageQuickReplyTemplateFragment in a DisplayFragmentActivity through a direct fragment
 * transaction. It checks that adding, editing and deleting a template through the screen's views
 * and two toolbars changes the list that QuickReplyUtils stores, starting from the quick_templates
 * resource. root holds the fragment's current view and is read by menu and row, so it must be
 * reassigned whenever the view is rebuilt, as after recreate. Each step is followed by idle so
 * posted work has finished before the stored list is read.
 */
package com.zalvono.dsmail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.activities.DisplayFragmentActivity;
import com.zalvono.dsmail.providers.util.QuickReplyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quick reply template screen: no screen opens it, so it is shown directly in the settings host. */
@RunWith(StartApp.Runner.class)
public class ManageQuickReplyTemplateTest {
    /**
     * Set after commitNow and again after recreate; menu and row both search from it.
     */
    private View root;

    @Test
    public void aTemplateAddedEditedAndDeletedOnTheScreenIsKeptThatWay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = (FragmentActivity) StartApp.launch(new Intent(app, DisplayFragmentActivity.class));
        ManageQuickReplyTemplateFragment screen = ManageQuickReplyTemplateFragment.Companion.newInstance();
        // commitNow applies the transaction synchronously, so requireView succeeds right after the
        // next idle.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen, "quick_reply").commitNow();
        idle();
        root = screen.requireView();
        // The stored list must equal these defaults before the first add, or every later expected
        // list is off.
        List<String> defaults = Arrays.asList(app.getResources().getStringArray(R.array.quick_templates));

        // Add: typed in the add field, Enter.
        EditText add = root.findViewById(R.id.et_add_quick_reply_template);
        add.setText("See you at noon");
        // Only a key-down Enter is dispatched, so the screen must act on the key-down to pass.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        List<String> expected = new ArrayList<>(defaults);
        // For example, defaults [A, B] must become [See you at noon, A, B], with the new template
        // at index 0.
        expected.add(0, "See you at noon");
        assertEquals(expected, stored(app));
        // The add field must be emptied once the template is stored.
        assertEquals("", add.getText().toString());

        // Edit: Edit, the first row's text changed, Done.
        menu(R.id.toolbar, R.id.menu_item_edit);
        ((EditText) row(0).findViewById(R.id.et_quick_reply_template)).setText("See you at one");
        // The edited text is checked only after Done, the point at which the edit is expected to
        // be stored.
        menu(R.id.toolbar_edit_mode, R.id.menu_item_done);
        expected.set(0, "See you at one");
        assertEquals(expected, stored(app));

        // Delete: Edit, the first row's delete icon, Done.
        menu(R.id.toolbar, R.id.menu_item_edit);
        // The delete icon is clicked while in edit mode, and the removal is checked only after
        // Done.
        row(0).findViewById(R.id.delete).performClick();
        idle();
        menu(R.id.toolbar_edit_mode, R.id.menu_item_done);
        // With the one added template deleted, the stored list is back to exactly the defaults.
        assertEquals(defaults, stored(app));
        assertFalse(stored(app).contains("See you at one"));

        // A rotation recreates the host: the retained screen lists the templates again.
        activity.recreate();
        idle();
        // recreate rebuilds the view, so root is reassigned before the list is read from it again.
        root = screen.requireView();
        List<String> shown = StartApp.texts(root.findViewById(R.id.rv_quick_reply_templates));
        assertTrue(shown.toString(), shown.containsAll(defaults));
    }

    /**
     * Runs the item as if it were chosen. toolbarId selects the normal toolbar, which holds Edit,
     * or the edit-mode toolbar, which holds Done.
     */
    private void menu(int toolbarId, int itemId) {
        ((Toolbar) root.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private View row(int position) {
        RecyclerView list = root.findViewById(R.id.rv_quick_reply_templates);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // works only for rows on screen, such as position 0.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> stored(Context context) {
        // Reads the templates from the storage helper rather than from the views, so the asserts
        // check what is kept.
        return Arrays.asList(QuickReplyUtils.queryQuickReplyDataSet(context).getQuickReplyArray());
    }

    private static void idle() {
        // idleFor advances the looper's clock by one second, so tasks delayed within that time
        // also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
