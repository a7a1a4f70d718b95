/*
 * Keeps one message's attachments and inline images for the mail screens: server attachments and,
 * for drafts, local temporary ones are merged into a single positional work list that callers
 * index into, and every rebuild emits the new count on observableAttachmentChanged. Downloads are
 * submitted to a shared executor and tracked per attachment so they can be cancelled, while
 * uploads of files, data-URL images and stickers go through TaskHandlerHelper, whose callbacks
 * write results back into the temp list or the uploaded inline image map. swapContent should run
 * first, because the draft check, the local folder lookup and inline image paths all read the
 * messageId it sets. The cleanup methods compare the current temp attachments with the snapshot
 * taken when the draft was loaded to decide which local files to delete.
 */
package com.zalvono.dsmail.model.data.attachment

import android.annotation.SuppressLint
import android.content.Context
import com.zalvono.dsmail.fragments.ShowImageFragment
import com.zalvono.dsmail.model.data.IfImageForViewer
import com.zalvono.dsmail.model.data.Sticker
import com.zalvono.dsmail.model.data.inlineimage.IfInlineImage
import com.zalvono.dsmail.model.data.inlineimage.InternalInlineImage
import com.zalvono.dsmail.model.data.inlineimage.TempInlineImage
import com.zalvono.dsmail.model.data.message.ComposingMessage.DataURLImage
import com.zalvono.dsmail.model.data.message.ComposingMessage.StickerInfo
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.work.attachment.AttachmentDownloadWork
import com.zalvono.dsmail.providers.util.AttachmentUtils
import com.zalvono.dsmail.providers.util.InlineImageUtils
import com.zalvono.dsmail.providers.util.MessageUtils
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.dsmail.util.request.AttachmentRequestHelper
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AttachmentManager(private val context: Context) {

    /**
     * Positions passed to these callbacks are indices into the merged work list, the same indices
     * getItem accepts.
     */
    interface DownloadAttachmentListener {

        fun onDownloadProgressChanged(position: Int, progress: Int)

        fun onDownloadFinished(position: Int)
    }

    /**
     * The value is copied into each download task when it is submitted, so replacing it later does
     * not redirect downloads already queued.
     */
    var downloadAttachmentListener: DownloadAttachmentListener? = null

    interface OnInlineImageDownloadedListener {
        fun onInlineImageDownloaded(cid: String, path: String)
    }

    /**
     * Looks up the attachment's current position by equality of its identify info; if it has been
     * removed from the list in the meantime, nothing is reported.
     */
    fun notifyDownloadFinished(attachmentIdentifyInfo: AttachmentIdentifyInfo) {
        val index = attachmentWorkList.indexOfFirst {
            it.identifyInfo == attachmentIdentifyInfo
        }
        if (index != -1) {
            notifyDownloadFinishedByPosition(index)
        }
    }

    private fun notifyDownloadFinishedByPosition(position: Int) {
        downloadAttachmentListener?.onDownloadFinished(position)
    }

    /**
     * A negative id marks a draft, which enables the temp attachment path in setAttachmentList;
     * the default 0 does not.
     */
    private var messageId = 0L
    private val attachmentList = mutableListOf<Attachment>()
    private val tempAttachmentList = mutableListOf<TempAttachment>()
    /**
     * Snapshot of the temp attachments found on disk when the draft was loaded; the cleanup
     * methods and removeItem match against it by tempId.
     */
    private val originalTempAttachmentList = mutableListOf<TempAttachment>()
    /**
     * Server attachments come first, then temp attachments, so a position at or past
     * attachmentList.size addresses tempAttachmentList at position minus that size.
     */
    private val attachmentWorkList = mutableListOf<IfBaseAttachment>()
    private val allStickerList = mutableListOf<Sticker>()
    /**
     * Keyed by DataURLImage.id or by a sticker's tempId; an entry existing is what marks that
     * image as uploaded.
     */
    private val uploadedInlineImageMap = hashMapOf<String, TempInlineImage>()
    private val inlineImageList = mutableListOf<IfInlineImage>()
    private val _downloadedInlineImageMap = mutableMapOf<String, String>()
    val downloadedInlineImageMap get() = _downloadedInlineImageMap as Map<String, String>
    /**
     * Shared with download tasks that run on the attachment executor, hence a concurrent map;
     * having an entry is what isDownloading reports.
     */
    private val downloadStatus = ConcurrentHashMap<Attachment, AttachmentDownloadWork>()
    private val taskHandlerHelper = TaskHandlerHelper()
    /**
     * Only set to true here; until then non-internal inline images are left out of the image
     * viewer.
     */
    private var isRemoteImagesLoaded = false
    private val subjectAttachmentChanged = PublishSubject.create<Int>()
    val observableAttachmentChanged = subjectAttachmentChanged as Observable<Int>

    private var isOriginalAttachmentAdded = false

    /**
     * download manager
     */
    @SuppressLint("CheckResult")
    fun triggerToDownload(position: Int, onPostCallback: Runnable?) {
        // Temp attachments and out-of-range positions, for which getItem gives null, are ignored
        // without any callback.
        val attachment = getItem(position) as? Attachment ?: return
        val downloadRunnable = AttachmentDownloadTask(
            position, attachment, downloadStatus,
            this.downloadAttachmentListener,
            onPostCallback)

        CacheManager.ATTACHMENT_EXECUTOR.submit(downloadRunnable)
    }

    fun triggerToCancel(position: Int) {
        val attachment = getItem(position) as? Attachment ?: return
        // The listener is told the download finished even when no work was registered for this
        // attachment.
        downloadStatus.remove(attachment)?.cancel()
        notifyDownloadFinishedByPosition(position)
    }

    fun triggerToCancelAll() {
        // Copies the running work before clearing the map, so cancellation runs on a snapshot; no
        // listener callbacks are made here.
        val work = ArrayList(downloadStatus.values)
        downloadStatus.clear()
        work.forEach {
            it.cancel()
        }
    }

    fun getImagePagerInfo(includeInline: Boolean, attachmentInfo: IfBaseAttachment) =
        getImagePagerInfo(includeInline) {
            it == attachmentInfo
        }

    fun getImagePagerInfo(url: String) =
        getImagePagerInfo(true) { it is IfInlineImage && it.url == url }

    private fun getImagePagerInfo(
        includeInline: Boolean, isTargetImage: (target: IfImageForViewer) -> Boolean
    ): ShowImageFragment.ImagePagerInfo {
        // Inline images come first, so attachment indices shift by the visible inline count: with
        // 2 visible inline images and attachments a.jpg, b.pdf, c.png, the list is i1, i2, a.jpg,
        // c.png and c.png is index 3.
        val imageList = if (includeInline) getVisibleInlineImageList() + getAttachmentImageList()
        else getAttachmentImageList()

        var selectedImageIndex = imageList.indexOfFirst(isTargetImage)
        // A target that is not in the list, for example a hidden remote inline image, opens the
        // pager at the first image.
        if (selectedImageIndex == -1) selectedImageIndex = 0 // image that clicked not exists, set 0

        return ShowImageFragment.ImagePagerInfo(imageList, selectedImageIndex)
    }

    private fun getVisibleInlineImageList() =
        inlineImageList.filter { isRemoteImagesLoaded || it.isInternal }

    private fun getAttachmentImageList() =
        attachmentWorkList.filter { AttachmentUtils.isImageByFileName(it.name) }

    fun setIsRemoteImagesLoaded() {
        isRemoteImagesLoaded = true
    }


    fun getCount() = attachmentWorkList.size

    fun getItem(index: Int) = attachmentWorkList.getOrNull(index)


    /**
     * messageId must be set before the list is applied, because setAttachmentList branches on it.
     */
    fun swapContent(paramMessageId: Long, attachmentList: List<Attachment>) {
        messageId = paramMessageId
        setAttachmentList(attachmentList)
    }

    private fun setAttachmentList(paramAttachmentList: List<Attachment>) {
        // Entries with a negative id are dropped; addOriginalAttachmentList does not apply this
        // filter.
        val realAttachmentList = paramAttachmentList.filter { it.id >= 0 }
        this.attachmentList.clear()
        this.attachmentList.addAll(realAttachmentList)

        //if message in draft, add the temp attachment to list
        if(messageId < 0) {
            // For drafts the temp attachments are rebuilt from the local folder and any that are
            // not yet uploaded are sent again.
            setTempAttachmentList()
            uploadTempAttachment()
        }
        updateAttachmentWorkList()
    }

    /**
     * Every reload assigns fresh random tempIds; if no folder name is found, both the temp list
     * and the snapshot end up empty.
     */
    private fun setTempAttachmentList() {
        clearTempAttachment()
        val folderName = MessageUtils.queryMessageLocalAttachmentFolderName(context, messageId)
        folderName?.let {
            val tempFiles = AttachmentUtils.queryLocalAttachmentFileInfos(context, messageId, folderName)
            val tempAttachmentList = tempFiles.map { info: FileInfo ->
                val tempId = UUID.randomUUID()
                TempAttachment.generateForPlaceHolder(tempId, info)
            }
            tempAttachmentList.forEach(::addTempAttachment)
        }
        originalTempAttachmentList.clear()
        // The snapshot is taken only after the temp list has been filled from disk.
        originalTempAttachmentList.addAll(tempAttachmentList)
    }

    fun addOriginalAttachmentList(paramAttachmentList: List<Attachment>) {
        this.attachmentList.addAll(paramAttachmentList)
        updateAttachmentWorkList()
        isOriginalAttachmentAdded = true
    }

    fun removeItem(indexToRemove: Int) {
        // Example: with 3 server attachments, position 4 removes the temp attachment at index 1;
        // files from the loaded snapshot stay on disk, while files added since loading are deleted
        // at once.
        if(indexToRemove >= attachmentList.size) {
            val tempAttachment = tempAttachmentList[indexToRemove - attachmentList.size]
            removeTempAttachment(tempAttachment)
            if(!isOriginalTempAttachment(tempAttachment)) {
                tempAttachment.deleteFile()
            }
        } else {
            this.attachmentList.removeAt(indexToRemove)
        }
        updateAttachmentWorkList()
    }

    private fun addTempAttachment(tempAttachment: TempAttachment) {
        tempAttachmentList.add(tempAttachment)
        AttachmentUtils.addTempAttachment(context, tempAttachment)
        updateAttachmentWorkList()
    }

    private fun updateAttachmentWorkList() {
        this.attachmentWorkList.clear()
        this.attachmentWorkList.addAll(attachmentList)
        this.attachmentWorkList.addAll(tempAttachmentList)
        subjectAttachmentChanged.onNext(attachmentWorkList.size)
    }

    /**
     * Does not rebuild the work list; updateTempAttachment does that after calling this.
     */
    private fun setTempAttachment(index: Int, tempAttachment: TempAttachment) {
        tempAttachmentList[index] = tempAttachment
        AttachmentUtils.addTempAttachment(context, tempAttachment)
    }

    private fun removeTempAttachment(tempAttachment: TempAttachment) {
        tempAttachmentList.remove(tempAttachment)
        AttachmentUtils.removeTempAttachment(context, tempAttachment)
    }

    private fun clearTempAttachment() {
        tempAttachmentList.clear()
        AttachmentUtils.clearTempAttachment(context)
    }

    /**
     * Deletes only files that were in the loaded snapshot but have since been removed from the
     * current temp list.
     */
    fun cleanupWhenSaveOrSent() {
        originalTempAttachmentList.filterNot {
            isCurrentTempAttachment(it)
        }.forEach {
            it.deleteFile()
        }
    }

    /**
     * Deletes files added since loading, leaving the snapshot's files in place.
     */
    fun cleanupWhenDiscardChange() {
        tempAttachmentList.filterNot(::isOriginalTempAttachment).forEach { it.deleteFile() }
    }

    private fun isCurrentTempAttachment(tempAttachment: TempAttachment) =
        tempAttachmentList.any { it.tempId == tempAttachment.tempId }

    private fun isOriginalTempAttachment(tempAttachment: TempAttachment) =
        originalTempAttachmentList.any { it.tempId == tempAttachment.tempId }


    fun setAllStickerList(stickers: List<Sticker>) {
        allStickerList.clear()
        allStickerList.addAll(stickers)
    }

    fun uploadDataUrlImages(dataURLImages: List<DataURLImage>) {
        dataURLImages.filterNot(::isDataUrlImageUploaded).forEach(::uploadDataUrlImage)
    }

    private fun uploadDataUrlImage(image: DataURLImage) {
        // If the data string cannot be written to a temp file, the image is skipped and stays
        // unuploaded, so isInlineImagesUploaded keeps returning false for it.
        val tempFilePath = FileUtilities.convertToTempFile(context, image.base64DataString) ?: return
        val fileInfo = FileInfo(tempFilePath, image.name)
        val id = image.id
        val handler = getUploadInlineImageHandler(id, tempFilePath)
        AttachmentRequestHelper.requestToUploadInlineImage(fileInfo, handler)
    }

    private fun getUploadInlineImageHandler(id: String, tempFile: File? = null): WorkStatusHandler<TempInlineImage> {
        // The completion callback records the upload result under the given id, which is what the
        // uploaded checks look for.
        return taskHandlerHelper.getUploadInlineImageHandler(tempFile) {
            uploadedInlineImageMap[id] = it
        }
    }



    fun uploadStickers(stickers: List<StickerInfo>) {
        stickers.filterNot(::isStickerUploaded).forEach {
            // Stickers without a category and name pair are skipped; a sticker missing from
            // allStickerList gives null and uploadSticker returns, so setAllStickerList has to run
            // first.
            val (category, name) = it.getCategoryNamePair() ?: return@forEach
            uploadSticker(getSticker(category, name), it.tempId)
        }
    }

    private fun getSticker(category: String, name: String) =
        allStickerList.firstOrNull { it.category.toString() == category && it.name == name }

    fun uploadSticker(sticker: Sticker?, tempId: String?) {
        sticker ?: return
        tempId ?: return

        val handler = getUploadInlineImageHandler(tempId)
        AttachmentRequestHelper.requestToUploadSticker(sticker, handler)
    }

    /**
     * True only when every image and sticker id has an entry; two empty lists give true.
     */
    fun isInlineImagesUploaded(dataURLImages: List<DataURLImage>, stickers: List<StickerInfo>): Boolean =
        dataURLImages.all(::isDataUrlImageUploaded) && stickers.all(::isStickerUploaded)

    private fun isDataUrlImageUploaded(image: DataURLImage) =
        uploadedInlineImageMap.containsKey(image.id)

    private fun isStickerUploaded(sticker: StickerInfo) =
        uploadedInlineImageMap.containsKey(sticker.tempId)



    /**
     * A null array is treated as empty; each file's placeholder joins the list, and the change is
     * emitted, before its upload request is made.
     */
    fun uploadAttachment(fileInfoArray: Array<FileInfo>?) {
        fileInfoArray.orEmpty().forEach {
            val tempId = UUID.randomUUID()
            val tempAttachment = TempAttachment.generateForPlaceHolder(tempId, it)
            addTempAttachment(tempAttachment)

            val handler = getUploadAttachmentHandler(tempAttachment)
            AttachmentRequestHelper.requestToUploadAttachment(tempId, it, handler)
        }

    }

    fun uploadTempAttachment() {
        tempAttachmentList.forEach {
            // Skips attachments already uploaded or with an upload still pending, so repeated
            // calls do not start duplicate requests.
            if(!it.isUploadSuccess && !taskHandlerHelper.isInUnCompletedHandler(it.tempId)) {
                val tempIdWhenAdd = it.tempId
                val fileInfoWhenAdd = it.fileInfo
                val handler = getUploadAttachmentHandler(it)
                AttachmentRequestHelper.requestToUploadAttachment(tempIdWhenAdd, fileInfoWhenAdd, handler)
            }
        }
    }

    private fun getUploadAttachmentHandler(tempAttachment: TempAttachment): WorkStatusHandler<TempAttachment> {
        return  taskHandlerHelper.getUploadAttachmentHandler(tempAttachment) {
            updateTempAttachment(it)
        }

    }

    /**
     * Matched by tempId; if the placeholder was removed while uploading, the result is dropped,
     * otherwise it replaces the placeholder at the same position.
     */
    private fun updateTempAttachment(tempAttachment: TempAttachment) {
        val index = tempAttachmentList.indexOfFirst { it.tempId == tempAttachment.tempId }
        if(index != -1) {
            setTempAttachment(index, tempAttachment)
            updateAttachmentWorkList()
        }
    }


    fun waitForAllTaskComplete() = taskHandlerHelper.waitAllComplete()

    /**
     * Maps each uploaded image or sticker id to the contentId the server assigned.
     */
    fun getUploadedInlineImageIdMap() =
        uploadedInlineImageMap.mapValues { it.value.contentId }

    fun getAttachmentInfo() = AttachmentInfo(
        tempAttachmentList, uploadedInlineImageMap, attachmentList
    )

    /**
     * Relies on Attachment's equals and hashCode, since the attachment itself is the map key.
     */
    fun isDownloading(attachment: Attachment): Boolean {
        return downloadStatus.containsKey(attachment)
    }

    fun isOriginalAttachmentAdded(): Boolean {
        return isOriginalAttachmentAdded
    }


    fun setInlineImageList(
        paramInlineImageList: List<IfInlineImage>,
        listener: OnInlineImageDownloadedListener
    ) {
        // Both collections are reset together so paths from a previous image list do not survive.
        inlineImageList.clear()
        _downloadedInlineImageMap.clear()
        inlineImageList.addAll(paramInlineImageList)

        triggerToDownloadInlineImage(listener)
    }

    private fun triggerToDownloadInlineImage(listener: OnInlineImageDownloadedListener?) {
        val undownloadedInternalInlineImage = mutableListOf<InternalInlineImage>()
        // Holds every internal inline image, whether or not its file exists; non-internal images
        // are never fetched by this method.
        val downloadedInternalInlineImage = inlineImageList.filterIsInstance<InternalInlineImage>()

        downloadedInternalInlineImage.forEach {
            val file = InlineImageUtils.getInlineImageFile(context, messageId, it.cid, it.name)
            // Files already on disk are recorded without calling the listener, so callers read
            // downloadedInlineImageMap for those.
            if (file.exists()) _downloadedInlineImageMap[it.cid] = file.absolutePath
            else undownloadedInternalInlineImage.add(it)
        }

        undownloadedInternalInlineImage.forEach { inlineImage ->
            val targetFile = InlineImageUtils.getInlineImageFile(
                context, messageId, inlineImage.cid, inlineImage.name
            ).apply { parentFile?.mkdirs() }

            if (targetFile.exists()) return@forEach // finish callback is located at onPostFinally, 'return': skip

            val handler = object : SimpleWorkStatusHandler<Unit>() {
                override fun onPostFinally() {
                    // Success is judged by whether the target file exists after the work finishes;
                    // a failed download leaves no map entry and no callback.
                    if (!targetFile.exists()) return
                    _downloadedInlineImageMap[inlineImage.cid] = targetFile.absolutePath
                    listener?.onInlineImageDownloaded(inlineImage.cid, targetFile.absolutePath)
                }
            }
            AttachmentRequestHelper.requestToDownloadInlineImage(inlineImage.url, targetFile, handler)
        }
    }
}
