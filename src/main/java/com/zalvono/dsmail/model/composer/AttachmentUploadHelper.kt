/*
 * Runs the steps for adding attachments while composing a message. A dialog offers sources
 * (gallery, camera, any file, or the replied-to message's attachments). The chosen source either
 * launches a picker through FileChooseHelper or hands the original attachment list to
 * AttachmentManager. The picker's outcome comes back through handleActivityResult, is parsed on
 * one background thread and is uploaded on the main thread. The class also keeps a local
 * attachment folder tied to the original message: setAttachmentFolderName picks or reuses its
 * name, and deleteAttachmentFolder removes it.
 */
package com.zalvono.dsmail.model.composer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.IconTextAdapter
import com.zalvono.dsmail.model.attachment.AttachmentManager
import com.zalvono.dsmail.model.data.message.DisplayMessageInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.util.PermissionUtilities
import com.zalvono.dsmail.util.file.FileChooseHelper
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.sylib.util.DeviceUtil
import com.zalvono.sylib.util.ValueWrapper
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@Suppress("TooManyFunctions")
class AttachmentUploadHelper(
    private val context: Context,
    private val fragment: Fragment,
    private val attachmentManager: AttachmentManager,
    private val isModeReplyOrReplyAll: Boolean,
    private val callback: Callback
) {
    /**
     * Supplies message data from the host screen. When getOriginalMessage returns null, the folder
     * methods do nothing and the original-attachments option is never offered.
     */
    interface Callback {
        fun getDisplayMessageInfo(): Single<DisplayMessageInfo>
        fun getOriginalMessage(): Message?
        fun recordAttachmentAction()
    }

    /**
     * Bound to the main looper, so the upload that follows background parsing runs back on the UI
     * thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val fileChooseHelper: FileChooseHelper = FileChooseHelper()
    /**
     * Core size 0, max 1 and an unbounded queue give at most one worker thread. Results are parsed
     * one at a time in submission order, and the idle thread ends at once because keep-alive is
     * zero.
     */
    private val executorForChoosingFile: ExecutorService =
        ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())

    /**
     * Read through the callback on every access, so it always reflects whatever message the host
     * holds now.
     */
    private val originalMessage: Message?
        get() = callback.getOriginalMessage()

    /**
     * Each entry pairs a dialog title and icon with an analytics type. Declaration order is the
     * order shown in the dialog, because showAttachmentOption filters entries in place.
     */
    enum class UploadSource(
        val titleResId: Int,
        val iconResId: Int,
        val firebaseArg: FireBaseEvent.AttachmentType
    ) {
        ImagePicker(
            R.string.image_picker,
            R.drawable.ic_image,
            FireBaseEvent.AttachmentType.IMAGE
        ),
        TakePhoto(
            R.string.take_photo,
            R.drawable.ic_camera,
            FireBaseEvent.AttachmentType.CAMERA
        ),
        ChooseFile(
            R.string.upload_source_file,
            R.drawable.ic_file,
            FireBaseEvent.AttachmentType.FILE
        ),
        OriginalAttachment(
            R.string.upload_source_original_attachments,
            R.drawable.ic_attachment,
            FireBaseEvent.AttachmentType.ORIGINAL_ATTACHMENTS
        )
    }

    /**
     * A cancelled dialog yields an empty wrapper and is ignored. Otherwise the caller is told
     * first, then the source is started. The returned Disposable only ends this subscription; it
     * does not close the dialog.
     */
    fun chooseAttachment(onSelected: (source: UploadSource) -> Unit): Disposable {
        return showAttachmentOption(context, isToShowAttachOriginal())
            .subscribe{ valueWrapper: ValueWrapper<UploadSource?> ->
                val uploadSource: UploadSource? = valueWrapper.get()
                if (uploadSource == null) {
                    return@subscribe
                }
                onSelected.invoke(uploadSource)
                // Resolves to the UploadSource overload below, not back to this method.
                chooseAttachment(uploadSource)
            }
    }

    private fun triggerTakePhoto() {
        fileChooseHelper.startActivityToTakePhoto(fragment, REQUEST_TAKE_PHOTO)
    }

    private fun triggerChoosePhoto() {
        // The gallery opens only from inside the permission callback, that is, after media access
        // is granted.
        PermissionUtilities.requestMediaPermission(fragment.activity) {
            triggerChooseFile("image/*")
        }
    }

    private fun triggerChooseFile() {
        triggerChooseFile("*/*")
    }

    private fun triggerChooseFile(type: String) {
        fileChooseHelper.startActivityToChooseFile(fragment, type, REQUEST_CHOOSE_FILE)
    }

    /**
     * Reads the attachments from the message info's originalMessage, not from
     * callback.getOriginalMessage(). The empty error handler drops failures silently.
     */
    fun triggerAddOriginAttachments(): Disposable {
        return callback.getDisplayMessageInfo().subscribe({ messageInfo ->
            val attachmentDataList = messageInfo.originalMessage.attachmentList
            attachmentManager.addOriginalAttachmentList(attachmentDataList)
            callback.recordAttachmentAction()
        }) {}
    }

    /**
     * Converts the URIs into file infos against the fragment's activity, then uploads them for the
     * given sender address.
     */
    fun uploadAttachment(fromMail: String, uriList: List<Uri>) {
        val uris = uriList.toTypedArray<Uri>()
        val fileInfos = fileChooseHelper.getAttachmentFilesFromUris(
            fragment.activity,
            fromMail,
            uris
        )
        attachmentManager.uploadAttachment(fragment.activity, fromMail, fileInfos)
    }

    /**
     * The same name goes to FileChooseHelper and onto the original message, which is how
     * deleteAttachmentFolder finds the folder later. With no original message, only the helper
     * receives it.
     */
    fun setAttachmentFolderName() {
        val usableLocalAttachmentFolderName = getAttachmentFolderName()
        fileChooseHelper.setAttachmentFolder(usableLocalAttachmentFolderName)
        val originalMessage = originalMessage ?: return
        originalMessage.localAttachmentFolderName = usableLocalAttachmentFolderName
    }

    /**
     * A negative id triggers a lookup of a stored folder name; for example id -5 with a stored
     * name returns that name. A positive id, a null id or a failed lookup gets a fresh usable
     * name.
     */
    private fun getAttachmentFolderName(): String? {
        val originalMessageId = originalMessage?.id
        if (originalMessageId != null && originalMessageId < 0) {
            val queriedLocalAttachmentFolderName = MessageUtils.queryMessageLocalAttachmentFolderName(
                context,
                originalMessageId
            )
            if (queriedLocalAttachmentFolderName != null) {
                return queriedLocalAttachmentFolderName // queried
            }
        }
        val usableLocalAttachmentFolderName =
            MessageUtils.getUsableLocalAttachmentFolderName(context)
        return usableLocalAttachmentFolderName // new
    }

    fun deleteAttachmentFolderIfEmpty() {
        deleteAttachmentFolder(false)
    }

    /**
     * The default true removes the folder whatever it holds, while false keeps any non-empty
     * folder. A null listFiles result (missing or not a directory) counts as empty, so removal is
     * still attempted.
     */
    fun deleteAttachmentFolder(deleteWhenNotEmpty: Boolean = true) {
        val localAttachmentFolderName = originalMessage?.localAttachmentFolderName ?: return

        val directory = File(
            Common.getLocalAttachmentFilesDir(context),
            localAttachmentFolderName
        )

        if (!deleteWhenNotEmpty) {
            val entryMap = directory.listFiles()
            if (entryMap != null && entryMap.isNotEmpty()) {
                // not remove because of not empty
                return
            }
        }

        FileUtilities.removeDirRecursively(directory)
    }

    /**
     * True only in reply modes when the original has attachments that were not yet added, so the
     * option disappears after one use.
     */
    fun isToShowAttachOriginal (): Boolean {
        val isOriginalMessageHasAttachments = originalMessage?.isWithAttachment ?: false
        val isOriginalAttachmentAdded = attachmentManager.isOriginalAttachmentAdded
        // not add original attachment before
        return isModeReplyOrReplyAll && isOriginalMessageHasAttachments && !isOriginalAttachmentAdded
    }

    /**
     * Parsing the picker result runs on the single-thread executor, then the upload is posted to
     * the main handler. The request code is not checked here, and activity may be null.
     */
    fun handleActivityResult(activity: Activity?, resultCode: Int, data: Intent?, fromMail: String) {
        executorForChoosingFile.submit {
            val uploadFileInfos = fileChooseHelper.handleActivityResult(
                activity,
                resultCode,
                data,
                fromMail
            )
            handler.post {
                attachmentManager.uploadAttachment(
                    activity,
                    fromMail,
                    uploadFileInfos
                )
            } }
    }

    /**
     * Central dispatch from a chosen source to its action; the dialog path and any direct caller
     * both end here.
     */
    fun chooseAttachment(uploadSource: UploadSource) {
        when (uploadSource) {
            UploadSource.ImagePicker ->
                triggerChoosePhoto()

            UploadSource.TakePhoto ->
                triggerTakePhoto()

            UploadSource.ChooseFile ->
                triggerChooseFile()

            UploadSource.OriginalAttachment -> {
                triggerAddOriginAttachments()
            }
        }
    }

    companion object {
        /**
         * Passed to FileChooseHelper when starting the camera or file picker activities.
         */
        private const val REQUEST_TAKE_PHOTO = 22273
        private const val REQUEST_CHOOSE_FILE = 22274

        @JvmStatic
        fun showAttachmentOption(context: Context, isToShowAttachOriginal: Boolean): Single<ValueWrapper<UploadSource?>> {
            // ImagePicker and ChooseFile are always kept. For example, a device without a camera,
            // outside reply mode, shows only [ImagePicker, ChooseFile].
            val choiceList = UploadSource.entries.filter{ source ->
                when (source) {
                    UploadSource.ImagePicker,
                    UploadSource.ChooseFile -> true

                    UploadSource.TakePhoto -> DeviceUtil.checkHasCamera(context)

                    UploadSource.OriginalAttachment -> isToShowAttachOriginal
                }
            }

            // create a list of resource id for IconTextAdapter
            val resIdPairList = choiceList.map { it.titleResId to it.iconResId }

            // show choice dialog for user
            val adapter = IconTextAdapter(context).apply { addResIdPairList(resIdPairList) }

            // The adapter is built from choiceList in the same order, so the clicked index maps
            // straight back to its UploadSource.
            val subject = SingleSubject.create<ValueWrapper<UploadSource?>>()

            val alertDialog = AlertDialog.Builder(context)
                .setTitle(R.string.choose_upload_source)
                .setAdapter(adapter) { _, selectedItem ->
                    subject.onSuccess(ValueWrapper(choiceList[selectedItem]))
                }
                .setOnCancelListener { subject.onSuccess(ValueWrapper(null)) }
                .create()
            alertDialog.show()
            // The dialog is already showing, and SingleSubject keeps its single result, so a
            // subscriber that attaches after the click still receives it.
            return subject
        }
    }
}
