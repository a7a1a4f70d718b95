/*
 * Copies an already downloaded attachment file into the public Downloads folder under a name that
 * does not clash with existing files. It then registers the copy with the system DownloadManager
 * so it is listed as a completed download. The source path comes from the attachment, the
 * destination name from UniqueFileNameGenerator, and the MIME type from the original attachment
 * name.
 */
package com.zalvono.dsmail.model.work;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.IfBaseAttachment;
import com.zalvono.dsmail.util.FileUtilities;
import com.zalvono.dsmail.util.UniqueFileNameGenerator;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.ui3.util.FileInfoHelper;

import java.io.File;

public class CopyAttachmentToDownloadFolderWork extends AbstractWork {

    private IfBaseAttachment mAttachment;

    public CopyAttachmentToDownloadFolderWork(WorkEnvironment workEnvironment, IfBaseAttachment attachment) {
        super(workEnvironment);
        mAttachment = attachment;
    }

    @Override
    protected void onWork() {
        String filename = mAttachment.getName();
        String path = mAttachment.getPathDownload();

        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        UniqueFileNameGenerator fileNameGenerator = new UniqueFileNameGenerator(downloadFolder, filename);
        File originFile = new File(path);
        // The destination name can differ from the attachment name. That is why the registered
        // name comes from destFile, while the MIME type lookup still uses the original filename.
        File destFile = fileNameGenerator.determineUniqueFile();
        FileUtilities.copy(originFile, destFile);

        Context context = getWorkEnvironment().getContext();
        String description = destFile.getPath();
        String destFilename = destFile.getName();
        String mimeType = FileInfoHelper.getInstance().getMimeTypeByFileName(filename);

        String title = context.getString(R.string.attachment_from);
        // When no MIME type is found for the name, the wildcard type is used, so registration
        // still gets a value.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The two true flags let the media scanner index the file and show a completion
        // notification. The full destination path serves as the description, and the copied file's
        // length serves as its size.
        downloadManager.addCompletedDownload(destFilename, title, true, mimeType, description, destFile.length(), true);
    }
}
