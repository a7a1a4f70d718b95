/*
 * Lets a fragment either take a camera photo or pick one or more documents, then turns the
 * returned result into FileInfo entries copied into a per-account attachment folder. A start
 * method first stores an intent in mIntent and then launches it. When the camera is used, the temp
 * file it writes to stays in mOutputFile until handleActivityResult reads and deletes it.
 * setAttachmentFolder must be called before handleActivityResult, or the result is reported as a
 * failure. Picked URIs are first copied into cache temp files (content scheme) or used in place
 * (file scheme), then filtered by existence and size limit, then copied into the attachment
 * folder.
 */
package com.zalvono.dsmail.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zalvono.dsmail.Common;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileChooseHelper {
    private static final String LOG_TAG = "FileChooseHelper";
    private static final String MIME_TYPE_ALL = "*/*";
    /**
     * Paired with the 100 ms sleep in the polling loop, this allows up to about 10 seconds for the
     * camera app to write a non-empty photo.
     */
    private static final int MAX_TRY_TIMES = 100;

    /**
     * Intent prepared by the last setToTakePhoto or setToChooseFile call, and launched by
     * triggerToStartActivityForResult.
     */
    private Intent mIntent;
    /**
     * Camera output file; while non-null, the pending result is treated as a photo rather than
     * read from the returned intent.
     */
    private File mOutputFile;
    /**
     * Subfolder under the local attachment directory where results are stored; if it is null,
     * handleActivityResult reports failure.
     */
    private String mLocalAttachmentFolderName;

    public void setAttachmentFolder(String accountFolderName) {
        mLocalAttachmentFolderName = accountFolderName;
    }

    private void setToTakePhoto(Context context) {
        if (context == null)
            return;

        // createTempFile returns null on IOException; then the intent goes out without
        // EXTRA_OUTPUT, and with mOutputFile null the result is read from the returned intent
        // instead.
        File outputFile = createTempFile(context);
        mOutputFile = outputFile;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (outputFile != null) {
            // FileProvider.getUriForFile throws IllegalArgumentException if this authority is not
            // a configured FileProvider or the file lies outside its paths.
            Uri uri = FileProvider.getUriForFile(context, "com.zalvono.dsmail.china.fileprovider", outputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        mIntent = intent;
    }

    private void setToChooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TYPE_ALL);
        // With multiple selection, several picks come back in ClipData rather than getData, which
        // the intent-based handleActivityResult covers.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Drops any leftover camera file so the chooser's result is not mistaken for a photo.
        if (mOutputFile != null)
            mOutputFile.delete();
        mOutputFile = null;
        mIntent = intent;
    }

    public boolean startActivityToTakePhoto(Fragment fragment, int requestCode) {
        setToTakePhoto(fragment.getContext());
        return triggerToStartActivityForResult(fragment, requestCode);
    }

    public boolean startActivityToChooseFile(Fragment fragment, int requestCode) {
        setToChooseFile();
        return triggerToStartActivityForResult(fragment, requestCode);
    }

    /**
     * Returns null when the activity is null, when the result is not RESULT_OK, or when nothing
     * could be stored. A toast is shown only for an OK result that failed.
     */
    public FileInfo[] handleActivityResult(Activity activity, int resultCode, Intent data) {
        if (activity == null)
            return null;

        FileInfo[] files = null;
        if (Activity.RESULT_OK == resultCode) {
            // With no target folder nothing can be stored, so the camera file is discarded and the
            // failure is reported right away.
            if (mLocalAttachmentFolderName == null) {
                if (mOutputFile != null)
                    mOutputFile.delete();
                setUploadFailed(activity);
                return files;
            }
            if (mOutputFile != null) {
                // Photo branch: the stored copy goes to the attachment folder, and the camera temp
                // file is deleted right after.
                files = handleActivityResult(activity, mOutputFile);
                mOutputFile.delete();
            } else {
                files = handleActivityResult(activity, data);
            }
            if (files == null) {
                setUploadFailed(activity);
            }
        }
        // Also runs for cancelled or failed results, so a cancelled camera launch never leaves its
        // temp file behind, and the helper is reset for the next request.
        if (mOutputFile != null)
            mOutputFile.delete();
        mOutputFile = null;
        return files;
    }

    /**
     * Waits for the camera file to gain content, copies it as a new .jpg into the attachment
     * folder, and returns one FileInfo. Returns null if the file stays empty or the destination
     * can't be created.
     */
    private FileInfo[] handleActivityResult(Context context, File sourceFile) {
        // Wait for the camera app to finish writing the photo
        int tryTimes = 0;
        // Loops while the file is still empty, e.g. a camera that needs 1.5 s is caught on about
        // the 15th check, and an interrupt only skips one sleep.
        while (sourceFile.length() == 0 && tryTimes < MAX_TRY_TIMES) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            tryTimes++;
        }

        if (sourceFile.length() == 0)
            return null;

        File destFile = FileUtilities.createFileOnMessageAttachmentFolder(context, mLocalAttachmentFolderName, ".jpg");
        if (destFile != null) {
            // The boolean result of copy is not checked, so a failed copy still returns the
            // destination entry.
            FileUtilities.copy(sourceFile, destFile);
            return new FileInfo[]{new FileInfo(destFile)};
        } else {
            return null;
        }
    }

    /**
     * A single pick arrives in getData and multiple picks in ClipData; getData wins when both are
     * set. An intent with neither gives null.
     */
    private FileInfo[] handleActivityResult(Activity activity, Intent data) {
        if (data == null)
            return null;
        Uri dataUri = data.getData();
        if (dataUri != null) {
            return getAttachmentFilesFromUris(activity, new Uri[]{dataUri});
        } else {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                int count = clipData.getItemCount();
                if (count > 0) {
                    Uri[] uri = new Uri[count];
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        // getUri can be null for a text-only item; getFileFromUri returns null for
                        // it and the entry is dropped.
                        uri[i] = item.getUri();
                    }
                    return getAttachmentFilesFromUris(activity, uri);
                }
            }
        }
        return null;
    }

    private void setUploadFailed(Activity activity) {
        mOutputFile = null;
        // The toast is posted through runOnUiThread so this works whether the result is handled on
        // the UI thread or a worker thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.upload_fail, Toast.LENGTH_SHORT).show());
    }

    private boolean triggerToStartActivityForResult(Fragment fragment, int requestCode) {
        Activity activity = fragment.getActivity();
        if (activity == null)
            return false;

        // resolveActivity returns null when no installed app handles the intent; then nothing is
        // launched and false is returned.
        if (mIntent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivityForResult(mIntent, requestCode);
            return true;
        }
        return false;
    }

    /**
     * Copies each validated file into a new timestamp-named file (no extension) in the attachment
     * folder, and keeps the original display name in the returned FileInfo. The source is deleted
     * only when it sits under the cache directory, so temp copies made from content URIs are
     * removed while files picked by file path stay in place.
     */
    private FileInfo[] moveFileIntoLocalAttachmentFolder(Context context, FileInfo[] localFileAttachments) {
        List<FileInfo> newLocalAttachments = new ArrayList<>();
        for (FileInfo fileAttachment : localFileAttachments) {
            File existedFile = fileAttachment.getFile();
            // 2. Try to move file to message attachment folder
            File destFile = FileUtilities.createFileOnMessageAttachmentFolder(context, mLocalAttachmentFolderName, "");
            FileUtilities.copy(existedFile, destFile);

            // 3. Remove the file if it is on cacheDir
            String cacheDir = Common.getCacheDir(context).getPath();
            // A plain prefix test on paths; a file whose path starts with the cache path string
            // counts as a cache file.
            if (existedFile.getPath().startsWith(cacheDir)) {
                existedFile.delete();
            }

            //Add local file attachment to destination list
            newLocalAttachments.add(new FileInfo(destFile, fileAttachment.getName()));
        }
        FileInfo[] files = new FileInfo[newLocalAttachments.size()];
        newLocalAttachments.toArray(files);
        return files;
    }

    /**
     * The three steps run in order: copy or resolve, validate, then move. Each rejected file
     * triggers a long toast, and the remaining files still go through, so the result may be
     * shorter than uris or empty.
     */
    public FileInfo[] getAttachmentFilesFromUris(Activity activity, Uri[] uris) {
        if (activity == null)
            return null;

        // 1. Get local files from uris first
        FileInfo[] localFileAttachments = getFilesFromUris(activity, uris);

        // 2. Verify attachment files
        FileInfo[] validAttachments = filterValidateAttachments(activity, localFileAttachments,
                message -> activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show()));

        // 3. Move file to message attachment folder
        FileInfo[] result = moveFileIntoLocalAttachmentFolder(activity, validAttachments);
        return result;
    }

    /**
     * Entries that can't be resolved are skipped, so the returned array can be shorter than uris.
     */
    private static FileInfo[] getFilesFromUris(Context context, Uri[] uris) {
        List<FileInfo> newLocalAttachments = new ArrayList<>();
        for (Uri uri : uris) {
            FileInfo newAttachment = getFileFromUri(context, uri);
            if (newAttachment != null)
                newLocalAttachments.add(newAttachment);
        }
        FileInfo[] files = new FileInfo[newLocalAttachments.size()];
        newLocalAttachments.toArray(files);
        return files;
    }

    /**
     * Keeps only files that exist and do not exceed the account's limit; each rejection sends one
     * message to the listener and moves on to the next file.
     */
    private FileInfo[] filterValidateAttachments(Context context, FileInfo[] localFileAttachments, ErrorMessageListener listener) {
        List<FileInfo> newLocalAttachments = new ArrayList<>();
        for (FileInfo fileAttachment : localFileAttachments) {
            File existedFile = fileAttachment.getFile();
            if (existedFile != null && existedFile.exists()) {
                // Verify if file exceeds max allowed file size
                int maxAttachmentSize = StatusManager.getAccountManagerInstance().getLocalMaxAttachmentSize();
                // Both sides are byte counts: with a limit of 5,000,000, a 5,000,001-byte file is
                // rejected and a 5,000,000-byte file passes.
                if (fileAttachment.getSize() > maxAttachmentSize) {
                    String message = context.getString(R.string.error_attachment_exceed_max_size, Utilities.convertSizeToMeaningfulStringByBytes((long) maxAttachmentSize));
                    if (listener != null)
                        listener.onErrorMessage(message);
                    continue;
                }
            } else {
                String message = context.getString(R.string.error_file_not_found);
                if (listener != null)
                    listener.onErrorMessage(message);
                continue;
            }

            newLocalAttachments.add(fileAttachment);
        }
        FileInfo[] files = new FileInfo[newLocalAttachments.size()];
        newLocalAttachments.toArray(files);
        return files;
    }

    /**
     * Content URIs are copied into a cache temp file, file URIs are wrapped in place, and any
     * other scheme or a null URI gives null.
     */
    private static FileInfo getFileFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return createFileInfoFromUri(context, uri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            FileInfo fileInfo = createFileInfoObjFromPath(uri.getPath());
            // A file URI that points into the app's own data directory, outside its cache, is
            // rejected.
            if (fileInfo != null && isInAppPrivateDir(context, fileInfo.getFile()))
                return null;
            return fileInfo;
        } else {
            return null;
        }
    }

    /**
     * Streams the content into a new timestamp-named file in the package cache and pairs it with
     * the provider's display name. On any read or write failure, the temp file is deleted and null
     * is returned.
     */
    private static FileInfo createFileInfoFromUri(Context context, Uri fileUri) {
        String name = queryName(context, fileUri);

        // Append the pdf extension when a pdf file name lacks it
        ContentResolver cr = context.getContentResolver();
        String mimeType = cr.getType(fileUri);
        // A PDF whose display name lacks the suffix gets it appended, e.g. "report" becomes
        // "report.pdf".
        if ("application/pdf".equals(mimeType)) {
            if (!name.endsWith(".pdf"))
                name = name + ".pdf";
        }

        // No extension is given because the real name travels separately in the FileInfo.
        File tempFile = FileUtilities.createTempFileByNowOnPackageCache(context, "");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = cr.openInputStream(fileUri);
            os = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int nread;
            while ((nread = is.read(buffer)) != -1) {
                os.write(buffer, 0, nread);
            }
            // Passing false for ownerOnly makes the copy readable by all users, not only the
            // owner.
            tempFile.setReadable(true, false);
        } catch (IOException | NullPointerException ex) {
            LogUtil.e(LOG_TAG, "createFileInfoFromUri failed.", ex);
            if (tempFile != null)
                tempFile.delete();
            return null;
        } finally {
            IOUtils.closeSilently(is);
            IOUtils.closeSilently(os);
        }
        return new FileInfo(tempFile, name);
    }

    /**
     * Asks the content provider for a display name, and falls back to a timestamp string when the
     * query fails or gives an empty name.
     */
    private static String queryName(Context context, Uri fileUri) {
        // Retrieve the name of the file referenced by the fileUri
        String name = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            if ("media".equals(fileUri.getAuthority())) {
                // Querying MediaStore, falling back to the last segment of the data path
                cursor = cr.query(fileUri, new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA }, null, null, null);
                if (cursor != null) {
                    int displayIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // The moveToFirst result is not checked; if the cursor is empty or a column is
                    // absent, getString throws, the catch leaves name empty, and the timestamp
                    // fallback applies.
                    cursor.moveToFirst();
                    name = cursor.getString(displayIndex);
                    if (name == null) {
                        String path = cursor.getString(dataIndex);
                        // For example, "/storage/emulated/0/DCIM/a.jpg" splits into segments whose
                        // last one, "a.jpg", becomes the name.
                        String[] segments = path.split("/");
                        if (segments.length > 0) {
                            name = segments[segments.length - 1];
                        }
                    }
                }
            } else {
                cursor = cr.query(fileUri, new String[] {OpenableColumns.DISPLAY_NAME }, null, null, null);
                if (cursor != null) {
                    int displayIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    name = cursor.getString(displayIndex);
                }
            }
        } catch (Exception ex) {
            LogUtil.e(LOG_TAG, "queryName failed.", ex);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        // Covers both a null name and an empty one left after an exception.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        else {
            return DateUtilities.getNowTimestampString();
        }
    }

    /**
     * Returns the absolute form of the path, or null for a null path; a construction error is
     * printed and also gives null.
     */
    private static File createFileObjFromPath(String path) {
        File file = null;

        if (path != null) {
            try {
                file = new File(path).getAbsoluteFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Reports whether the file lies inside the app's data directory but not inside its cache.
     * Canonical paths resolve links and ".." segments, so "/data/x/../app/f" is compared by its
     * real location. Any IOException or SecurityException counts as private, so the file is
     * rejected.
     */
    private static boolean isInAppPrivateDir(Context context, File file) {
        try {
            String path = file.getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String cacheDir = Common.getCacheDir(context).getCanonicalPath();
            // The separator is appended so a sibling such as "/data/appx" is not taken for a child
            // of "/data/app".
            boolean inDataDir = path.equals(dataDir) || path.startsWith(dataDir + File.separator);
            boolean inCacheDir = path.equals(cacheDir) || path.startsWith(cacheDir + File.separator);
            return inDataDir && !inCacheDir;
        } catch (IOException | SecurityException e) {
            LogUtil.e(LOG_TAG, "isInAppPrivateDir failed.", e);
            return true;
        }
    }

    private static FileInfo createFileInfoObjFromPath(String path) {
        File file = createFileObjFromPath(path);
        if (file != null)
            return new FileInfo(file);
        else
            return null;
    }

    /**
     * Creates an empty file named "DSmail.<random>.tmp" in the camera cache directory, or returns
     * null on IOException.
     */
    private File createTempFile(Context context) {
        File tempDir = Common.getCameraCacheDir(context);
        File tempFile = null;
        try {
            tempFile = File.createTempFile("DSmail.", ".tmp", tempDir);
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "createTempFile failed.", e);
        }

        return tempFile;
    }

    /**
     * Callback through which filterValidateAttachments reports each rejected file as a user-facing
     * message.
     */
    public interface ErrorMessageListener {
        void onErrorMessage(String message);
    }
}
