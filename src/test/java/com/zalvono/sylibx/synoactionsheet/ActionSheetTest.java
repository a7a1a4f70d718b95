/*
 * Builds a SynoActionSheet with a header text and two button groups: one enabled item with an icon
 * and one disabled item without. It shows the sheet over the activity's window and checks its
 * popup: the texts appear in order, the disabled row ignores a click, and the enabled row's
 * callback runs and closes the sheet by calling dismiss itself.
 */
package com.zalvono.sylibx.synoactionsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The action sheet, built as the calendar's long press builds it: it shows its items, and a tap calls back and dismisses. */
@RunWith(StartApp.Runner.class)
public class ActionSheetTest {

    @Test
    public void showsItsItemsAndATapCallsBackAndDismisses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SynoActionSheet sheet = new SynoActionSheet(activity);
        List<String> tapped = new ArrayList<>();
        TextView title = new TextView(activity);
        title.setText("Team meeting");
        sheet.setHeader(new SynoActionSheet.Header(title));
        ImageView editIcon = new ImageView(activity);
        editIcon.setImageResource(R.drawable.ic_edit);
        // This listener does the dismissing, so the final isShowing check depends on it.
        SynoActionSheet.TextButton editButton = new SynoActionSheet.TextButton("Edit", ActionSheetStyle.TextButton.Black.INSTANCE, editIcon, null, v -> {
            tapped.add("Edit");
            sheet.dismiss();
        });
        SynoActionSheet.TextButton deleteButton = new SynoActionSheet.TextButton("Delete", ActionSheetStyle.TextButton.Black.INSTANCE, null, null, v -> tapped.add("Delete"));
        deleteButton.setDisable(true);
        // Each inner list forms a separate group of rows.
        sheet.setTextButtonGroups(List.of(List.of(editButton), List.of(deleteButton)));
        sheet.showPopupWindow(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();

        View content = sheet.getPopupWindow().getContentView();
        assertTrue(sheet.isShowing());
        // The header text comes first, then the item labels in group order.
        assertEquals(List.of("Team meeting", "Edit", "Delete"), StartApp.texts(content));
        // This id is in another module's R class, not the app's.
        ViewGroup rows = content.findViewById(com.zalvono.core.R.id.text_button_group_parent);
        View edit = rows.getChildAt(0);
        View delete = rows.getChildAt(rows.getChildCount() - 1); // after the divider between the two groups
        assertEquals(List.of("Delete"), StartApp.texts(delete));
        delete.performClick();
        assertTrue("a disabled item does nothing", tapped.isEmpty() && sheet.isShowing());
        edit.performClick();
        // Runs the main-looper tasks due within the next two seconds, so any delayed work from the
        // tap has finished before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("Edit"), tapped);
        assertFalse(sheet.isShowing());
    }
}
