/*
 * Static file helpers for the mail client: stream copying, decoding Base64 into cache temp files,
 * creating uniquely named timestamp files in the attachment folder or the package cache, and
 * measuring or deleting files and folder trees, where the delete methods return the number of
 * bytes removed.
 */
package com.zalvono.dsmail.util;

import android.content.Context;
import android.util.Base64;

import com.zalvono.dsmail.Common;
import com.zalvono.sylib.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtilities {
    private static final String LOG_TAG = "FileUtilities";

    /**
     * Returns false if the destination can't be opened. The output stream is closed inside the
     * two-argument copy, so it is not closed here.
     */
    public static boolean copy(File sourceFile, File destFile) {
        boolean isSucceed = false;
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            isSucceed = copy(sourceFile, output);
        } catch (FileNotFoundException e) {
            LogUtil.logPrivacyError(LOG_TAG, "copy failed.", e);
        }

        return isSucceed;
    }

    /**
     * Copies in 2 KB chunks. Both streams, including the caller's output, are closed on every
     * path. Returns true only if all bytes were written and flushed.
     */
    public static boolean copy(File sourceFile, OutputStream output) {

        int DEFAULT_BUFFER_SIZE = 1024 * 2;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int len;

        boolean isSucceed = false;
        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(sourceFile));
            while ((len = input.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            isSucceed = true;
        } catch (IOException e) {
            LogUtil.logPrivacyError(LOG_TAG, "copy failed.", e);
        } finally {
            IOUtils.closeSilently(input);
            IOUtils.closeSilently(output);
        }

        return isSucceed;
    }

    /**
     * Decodes a Base64 string (no line wrapping expected) into a new "DSmail.<random>.tmp" file in
     * the cache. Returns null on bad Base64 or on a write failure, after deleting any partly
     * written file.
     */
    public static File convertToTempFile(Context context, String inputStreamStringBody) {
        File cacheDir = Common.getCacheDir(context);
        File tempFile = null;
        byte[] data;

        try {
            data = Base64.decode(inputStreamStringBody, Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            LogUtil.logPrivacyError(LOG_TAG, "convertToTempFile Base64.decode failed.", ex);
            return null;
        }

        FileOutputStream outputStream = null;
        try {
            tempFile = File.createTempFile("DSmail.", ".tmp", cacheDir);
            outputStream = new FileOutputStream(tempFile);
            outputStream.write(data);
        } catch (IOException e) {
            LogUtil.logPrivacyError(LOG_TAG, "convertToTempFile failed.", e);
            if (tempFile != null) {
                // The stream is closed before delete so the partial file is no longer held open;
                // the second close in finally is then harmless.
                IOUtils.closeSilently(outputStream);
                tempFile.delete();
                tempFile = null;
            }
        } finally {
            IOUtils.closeSilently(outputStream);
        }

        return tempFile;
    }

    public static File createFileOnMessageAttachmentFolder(Context context, String accountFolderName, String extension) {
        File parentDir = new File(Common.getLocalAttachmentFilesDir(context), accountFolderName);
        // The result of mkdirs is ignored; an existing folder is fine, and a failure only shows up
        // when the file is used.
        parentDir.mkdirs();
        return createUniqueFileInFolderByNow(parentDir, extension);
    }

    public static File createTempFileByNowOnPackageCache(Context context, String extension) {
        File parentDir = Common.getCacheDir(context);
        return createUniqueFileInFolderByNow(parentDir, extension);
    }

    /*
     * Creates a unique File object in the folder, named by the current timestamp plus the given extension.
     */
    private static File createUniqueFileInFolderByNow(File parentDir, String extension) {
        // The name is the current timestamp plus extension, and UniqueFileNameGenerator resolves
        // clashes with existing files in the folder.
        String fileName = DateUtilities.getNowTimestampString() + extension;
        return new UniqueFileNameGenerator(parentDir, fileName).determineUniqueFile();
    }

    /**
     * Returns the size of a folder and its sub-folders recursively.
     */
    public static long dirSize(File file) {
        // Sums file lengths recursively. A missing path, a regular file, or a directory whose
        // listing fails gives 0.
        long result = 0;
        if (file.exists() && file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList == null) {
                LogUtil.e(LOG_TAG, "fileList is null when getting dirSize.");
                return 0;
            }
            for (File child : fileList) {
                result += child.isDirectory() ? dirSize(child) : child.length();
            }
        }

        return result;
    }

    public static long removeFile(File file) {
        long result = 0;
        // The length is read before deleting and is returned even if delete fails; a missing path
        // or a directory gives 0.
        if ((file.exists()) && file.isFile()) {
            result = file.length();
            file.delete();
        }
        return result;
    }

    /**
     * Removes the content and sub-folders of a folder.
     */
    public static long removeDirRecursively(File file) {
        // Returns the total length of the files it tried to delete, counted before each delete
        // whether or not it succeeds. The folder itself is deleted last, after its children,
        // because File.delete fails on a non-empty directory.
        long result = 0;
        if (file.exists() && file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList == null) {
                LogUtil.e(LOG_TAG, "fileList is null when removeDirRecursively.");
                return 0;
            }
            for (File child : fileList) {
                if (child.isDirectory()) {
                    result += removeDirRecursively(child);
                } else {
                    result += child.length();
                    child.delete();
                }
            }
            file.delete();
        }
        return result;
    }

    public static void touchIfExists(File file) throws IllegalArgumentException, SecurityException {
        if (file.exists()) {
            // Only an existing file is touched; setLastModified throws IllegalArgumentException
            // for a negative time and SecurityException when writing is denied.
            file.setLastModified(System.currentTimeMillis());
        }
    }
}
