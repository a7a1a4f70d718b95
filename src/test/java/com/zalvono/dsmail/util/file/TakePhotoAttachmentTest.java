/*
 * Checks the photo path of FileChooseHelper. A camera activity is registered for
 * ACTION_IMAGE_CAPTURE, so startActivityToTakePhoto launches it for a result with an EXTRA_OUTPUT
 * Uri from the app's FileProvider. The test writes five bytes into the file in the camera cache
 * directory, as a camera would, and reads the name and size back through the content resolver.
 * handleActivityResult must then turn the result into an attachment of the same size.
 */
package com.zalvono.dsmail.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** A photo taken for an attachment: the camera is handed a file of the app's FileProvider, which comes back as the file to upload. */
@RunWith(StartApp.Runner.class)
public class TakePhotoAttachmentTest {

    @Test
    public void theCameraWritesThroughTheFileProviderAndThePhotoBecomesAnAttachment() throws Exception {
        FragmentActivity composer = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        composer.getSupportFragmentManager().beginTransaction().add(fragment, "composer").commitNow();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.name = "Camera";
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        // The ResolveInfo carries a package name on both activityInfo and applicationInfo, so the
        // shadow package manager can resolve the capture intent to it.
        shadowOf(composer.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        FileChooseHelper chooser = new FileChooseHelper();
        chooser.setAttachmentFolder("draft-1");
        assertTrue(chooser.startActivityToTakePhoto(fragment, 7));
        // The output Uri is read from the intent passed to startActivityForResult, the same Uri a
        // camera app would receive.
        Uri output = shadowOf(composer).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zalvono.dsmail.china.fileprovider", output.getAuthority());

        byte[] photo = {1, 2, 3, 4, 5};
        // Index 0 assumes the camera cache directory holds only the file created by
        // startActivityToTakePhoto.
        File shot = Common.getCameraCacheDir(composer).listFiles()[0]; // the file behind the Uri, as the camera writes it
        Files.write(shot.toPath(), photo);
        // The query goes through the provider, so the name and size come from the file behind the
        // Uri: 5 bytes written gives a _size of 5.
        try (Cursor row = composer.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(shot.getName(), row.getString(row.getColumnIndex("_display_name")));
            assertEquals(photo.length, row.getLong(row.getColumnIndex("_size")));
        }
        // The data intent is null, so the returned size of 5 shows that handleActivityResult takes
        // the photo from the file the helper created, not from the result.
        FileInfo[] attached = chooser.handleActivityResult(composer, Activity.RESULT_OK, null, "image/*");
        assertEquals(photo.length, attached[0].getSize());
    }
}
