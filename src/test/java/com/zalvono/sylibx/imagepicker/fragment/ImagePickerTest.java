/*
 * Checks ImagePickerFragment in two ways. The first test registers Media as the "media" provider
 * with three rows and shows the picker, waiting until its grid holds three items. It checks two
 * items and taps the select menu item, expecting their file Uris in grid order from
 * getObservableOnSelectMedias and the picker removed. The second test picks the spinner's second
 * entry, which opens ACTION_OPEN_DOCUMENT with multiple selection. It then feeds back a ClipData
 * of two Uris and expects both handed back and the picker closed.
 */
package com.zalvono.sylibx.imagepicker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.fragments.ImagePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The image picker lists the platform's images and hands the ones picked back to its caller. */
@RunWith(StartApp.Runner.class)
public class ImagePickerTest {

    /** The platform's media provider: one images table, queried as asked. */
    public static class Media extends ContentProvider {
        /**
         * A null path gives an in-memory database, one per provider instance.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER)");
            // datetaken 100, 300 and 200; newest first, the grid reads new.jpg, mid.jpg, old.jpg,
            // so positions 0 and 2 are new.jpg and old.jpg.
            db.execSQL("INSERT INTO images VALUES (1, '/sdcard/DCIM/old.jpg', 100), (2, '/sdcard/DCIM/new.jpg', 300), (3, '/sdcard/DCIM/mid.jpg', 200)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri is ignored, and the caller's projection, selection and sort order go
            // straight to SQLite, so they must name columns of this images table.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theImagesPickedAreHandedBackToTheCaller() throws Exception {
        // "media" is MediaStore's authority, so the picker's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImagePickerFragment picker = ImagePickerFragment.generateInstance();
        List<Uri> picked = new ArrayList<>();
        // Subscribed before the picker is shown, so a selection is collected whenever it is
        // emitted.
        picker.getObservableOnSelectMedias().subscribe(picked::addAll);
        picker.show(caller.getSupportFragmentManager(), "picker");

        RecyclerView grid = null;
        // The grid is null until the fragment has a view; polls up to 600 times at 50 ms each
        // until three items are bound.
        for (int i = 0; i < 600 && (grid == null || grid.getChildCount() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            grid = picker.getView() == null ? null : picker.requireView().findViewById(R.id.recycler_view);
        }
        assertEquals("the platform's three images, newest first", 3, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.check).performClick(); // new.jpg
        grid.getChildAt(2).findViewById(R.id.check).performClick(); // old.jpg
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = picker.requireView().findViewById(R.id.toolbar);
        // Runs the select menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.select, 0);
        for (int i = 0; i < 600 && picked.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(Uri.parse("file:///sdcard/DCIM/new.jpg"), Uri.parse("file:///sdcard/DCIM/old.jpg")), picked);
        assertFalse("the picker closes", picker.isAdded());
    }

    /** Images picked in the system's document picker, opened from the picker's menu, are handed back too. */
    @Test
    public void imagesPickedInTheSystemPickerAreHandedBack() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<AppCompatActivity> caller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ImagePickerFragment picker = ImagePickerFragment.generateInstance();
        List<Uri> picked = new ArrayList<>();
        picker.getObservableOnSelectMedias().subscribe(picked::addAll);
        picker.show(caller.get().getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();

        ((Spinner) picker.requireView().findViewById(R.id.spinner)).setSelection(1, false); // as a tap in its drop-down
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(caller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertTrue(open.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri one = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        Uri two = Uri.parse("content://com.android.providers.media.documents/document/image%3A8");
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the result to the caller activity, from which it reaches the picker's pending
        // request.
        shadowOf(caller.get()).receiveResult(open, Activity.RESULT_OK, result);
        caller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(one, two), picked);
        assertFalse("the picker closes", picker.isAdded());
    }
}
