/*
 * Keeps the attachment state of one message for a mail screen. It tracks server attachments,
 * locally staged temp attachments being uploaded, and link attachments made from files larger than
 * the account's attachment limit, and merges them in that order into one position-indexed list
 * that the UI reads through getCount and getItem. Changes to those lists rebuild the merged list
 * and emit its size on observableAttachmentChanged. Uploads and downloads go through
 * AttachmentRequestHelper with handlers whose callbacks write results back into the lists or maps.
 * Inline images and stickers are tracked by id in a separate map.
 */
package com.zalvono.dsmail.model.attachment

import android.app.Activity
import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.fragments.ShowImageFragment
import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo
import com.zalvono.dsmail.model.attachment.data.AttachmentInfo
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment
import com.zalvono.dsmail.model.attachment.data.IfInlineImage
import com.zalvono.dsmail.model.attachment.data.InternalInlineImage
import com.zalvono.dsmail.model.attachment.data.LinkAttachment
import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.attachment.data.TempAttachment
import com.zalvono.dsmail.model.attachment.data.TempInlineImage
import com.zalvono.dsmail.model.data.IfImageForViewer
import com.zalvono.dsmail.model.data.message.ComposingMessage
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler
import com.zalvono.dsmail.model.work.attachment.AttachmentConvertLinkWork
import com.zalvono.dsmail.model.work.attachment.AttachmentDownloadWork
import com.zalvono.dsmail.providers.attachment.AttachmentUtils
import com.zalvono.dsmail.providers.attachment.InlineImageUtils
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.util.file.FileInfo
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.dsmail.util.request.AttachmentRequestHelper
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class AttachmentManager {
    /**
     * Read from App on each access, so the manager keeps no context reference of its own.
     */
    private val context: Context get() = App.getContext()
    /**
     * Once set by setIsRemoteImagesLoaded it is never reset, and from then on non-internal inline
     * images appear in the image pager.
     */
    private var isRemoteImagesLoaded = false
    /**
     * Must be set by swapContent before setAttachmentList runs; a negative value makes it load
     * stored temp attachments and restart their uploads.
     */
    private var messageId: Long = 0

    private val allStickerList = mutableListOf<Sticker>()
    // work on UI or context
    private val attachmentWorkList = mutableListOf<IfBaseAttachment>()
    private val linkAttachmentList = mutableListOf<LinkAttachment>()
    private val tempAttachmentList = mutableListOf<TempAttachment>()
    private val attachmentList = mutableListOf<Attachment>()
    /**
     * Snapshot of the temp attachments loaded from storage; removal keeps their files, and the two
     * cleanup methods compare against it by tempId.
     */
    private val originalTempAttachmentList = mutableListOf<TempAttachment>()
    /**
     * Handed out by generateTempAttachment and then decremented, so placeholder ids count down
     * from the base; reset whenever temp attachments are reloaded.
     */
    private var nextTempAttachmentPlaceHolderId: Long = TempAttachment.PLACE_HOLDER_ID_BASE
    private val inlineImageList = mutableListOf<IfInlineImage>()
    /**
     * Keys are data-URL image ids or sticker tempIds, filled by the upload handler callbacks; a
     * key's presence is what counts as uploaded.
     */
    private val uploadedInlineImageMap = hashMapOf<String, TempInlineImage>() // key, id, value, TempInlineImage
    private val _downloadedInlineImageMap = mutableMapOf<String, String>() // contentId, filePath
    val downloadedInlineImageMap: Map<String, String> get() = _downloadedInlineImageMap

    /**
     * Concurrent because download tasks run on ATTACHMENT_EXECUTOR; an entry means a download is
     * in progress, and removing it and aborting its work cancels that download.
     */
    private val downloadStatus = ConcurrentHashMap<Attachment, AttachmentDownloadWork>()

    var downloadAttachmentListener: DownloadAttachmentListener? = null
    private val uploadTaskManager: AttachmentUploadTaskManager = AttachmentUploadTaskManager()

    /**
     * Positions are indices into the merged attachment list.
     */
    interface DownloadAttachmentListener {
        fun onDownloadFinished(position: Int)
        fun onDownloadProgressChanged(position: Int, progress: Int)
    }

    /**
     * Does nothing when the attachment is no longer in the merged list.
     */
    fun notifyDownloadFinished(attachmentIdentifyInfo: AttachmentIdentifyInfo) {
        val position = getPosition(attachmentIdentifyInfo)
        if (position != -1) {
            notifyDownloadFinishedByPosition(position)
        }
    }

    private fun notifyDownloadFinishedByPosition(position: Int) {
        downloadAttachmentListener?.onDownloadFinished(position)
    }

    /**
     * Emits the merged list's new size after every rebuild.
     */
    private val subjectAttachmentChanged = PublishSubject.create<Int>()
    val observableAttachmentChanged: Observable<Int>
        get() = subjectAttachmentChanged

    private fun getPosition(attachmentIdentifyInfo: AttachmentIdentifyInfo): Int {
        // Returns -1 when no item matches; callers check for it.
        return attachmentWorkList.indexOfFirst { it.identifyInfo == attachmentIdentifyInfo }
    }

    private fun getVisibleInlineImageList(): List<IfInlineImage> {
        // Internal inline images are always included; other inline images only after
        // setIsRemoteImagesLoaded.
        return inlineImageList.filter { isRemoteImagesLoaded || it.isInternal }
    }

    private fun getAttachmentImageList(): List<IfBaseAttachment> {
        // Chosen by file name only, across all three attachment kinds.
        return attachmentWorkList.filter { AttachmentUtils.isSupportedImage(it.name) }
    }

    fun getImagePagerInfo(includeInline: Boolean, attachmentInfo: IfBaseAttachment): ShowImageFragment.ImagePagerInfo {
        return getImagePagerInfo(includeInline) {
            it == attachmentInfo
        }
    }

    fun getImagePagerInfo(url: String): ShowImageFragment.ImagePagerInfo {
        return getImagePagerInfo(true) {
            it is IfInlineImage && it.url == url
        }
    }

    /**
     * Inline images come before attachment images, so the start index counts across both. When
     * nothing matches, indexOfFirst gives -1 and coerceAtLeast turns it into 0, opening the pager
     * at the first image; an empty list also gives 0.
     */
    private fun getImagePagerInfo(includeInline: Boolean, isTargetImage: (IfImageForViewer) -> Boolean): ShowImageFragment.ImagePagerInfo {
        val imageList: List<IfImageForViewer> = if (includeInline) {
            getVisibleInlineImageList() + getAttachmentImageList()
        } else {
            getAttachmentImageList()
        }
        return ShowImageFragment.ImagePagerInfo(
            imageList,
            imageList.indexOfFirst {
                isTargetImage.invoke(it)
            }.coerceAtLeast(0)
        )
    }

    fun setIsRemoteImagesLoaded() {
        isRemoteImagesLoaded = true
    }

    fun getCount(): Int {
        return attachmentWorkList.size
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    fun getItem(index: Int): IfBaseAttachment? {
        return attachmentWorkList.getOrNull(index)
    }

    fun swapContent(newMessageId: Long, attachmentList: List<Attachment>, fromMail: String? = null) {
        // Set first because setAttachmentList reads messageId to decide whether to load temp
        // attachments.
        messageId = newMessageId
        setAttachmentList(attachmentList, fromMail)
    }

    private fun setAttachmentList(newAttachmentList: List<Attachment>, fromMail: String?) {
        // Attachments with negative ids are dropped.
        val tmpList = newAttachmentList.filter { it.id >= 0 }
        attachmentList.clear()
        attachmentList.addAll(tmpList)
        // fromMail must be non-null on this path, otherwise checkNotNull throws
        // IllegalStateException.
        if (messageId < 0L) {
            // add existing temp attachments
            setTempAttachmentList()
            uploadTempAttachment(checkNotNull(fromMail))
        }
        updateAttachmentWorkList()
    }

    private fun setTempAttachmentList() {
        tempAttachmentList.clear()
        // Reset so that the reloaded temp attachments get placeholder ids from the base again.
        nextTempAttachmentPlaceHolderId = TempAttachment.PLACE_HOLDER_ID_BASE
        val localAttachmentFolderName = MessageUtils.queryMessageLocalAttachmentFolderName(context, messageId)
        localAttachmentFolderName?.let {
            val fileInfos = AttachmentUtils.queryLocalAttachmentFileInfos(context, messageId, it)
            val tempAttachments = fileInfos.map { fileInfo -> generateTempAttachment(fileInfo) }
            // Each add also persists through AttachmentUtils and rebuilds the merged list.
            tempAttachments.forEach(::addTempAttachment)
        }

        // Taken after loading, so the snapshot holds exactly what was stored before this session's
        // edits.
        originalTempAttachmentList.clear()
        originalTempAttachmentList.addAll(tempAttachmentList)
    }

    var isOriginalAttachmentAdded: Boolean = false
        private set

    fun addOriginalAttachmentList(originalAttachmentList: List<Attachment>) {
        // Appended after the existing server attachments, so they take the positions just before
        // the temp attachments.
        attachmentList.addAll(originalAttachmentList)
        updateAttachmentWorkList()
        isOriginalAttachmentAdded = true
    }

    fun removeItem(indexToRemove: Int) {
        // Example: with 2 attachments, 1 temp and 3 links, positions 0–1 are attachments, 2 is the
        // temp, and 3–5 are links, so position 4 maps to linkAttachmentList[4 - 3] = index 1.
        val firstTempAttachmentIndex = attachmentList.size
        val linkAttachmentIndex = firstTempAttachmentIndex + tempAttachmentList.size
        if (indexToRemove >= linkAttachmentIndex) {
            removeLinkAttachment(linkAttachmentList[indexToRemove - linkAttachmentIndex])
        } else if (indexToRemove >= firstTempAttachmentIndex) {
            removeTempAttachment(tempAttachmentList[indexToRemove - firstTempAttachmentIndex])
        } else {
            attachmentList.removeAt(indexToRemove)
        }
        updateAttachmentWorkList()
    }

    private fun addTempAttachment(tempAttachment: TempAttachment) {
        tempAttachmentList.add(tempAttachment)
        // Persisted alongside the in-memory add so the stored draft state matches the list.
        AttachmentUtils.addTempAttachment(context, tempAttachment)
        updateAttachmentWorkList()
    }

    internal fun addLinkAttachment(linkAttachment: LinkAttachment) {
        linkAttachmentList.add(linkAttachment)
        AttachmentUtils.addLinkAttachment(context, linkAttachment)
        updateAttachmentWorkList()
    }

    private fun updateAttachmentWorkList() {
        attachmentWorkList.clear()
        attachmentWorkList.addAll(attachmentList)
        attachmentWorkList.addAll(tempAttachmentList)
        attachmentWorkList.addAll(linkAttachmentList)
        subjectAttachmentChanged.onNext(attachmentWorkList.size)
    }

    /**
     * Replaces the entry in place and persists it; the caller rebuilds the merged list.
     */
    private fun setTempAttachment(index: Int, tempAttachment: TempAttachment) {
        tempAttachmentList[index] = tempAttachment
        AttachmentUtils.addTempAttachment(context, tempAttachment)
    }

    private fun removeTempAttachment(tempAttachment: TempAttachment) {
        tempAttachmentList.remove(tempAttachment)
        AttachmentUtils.removeTempAttachment(context, tempAttachment)
        // Files of temp attachments that were loaded from storage are kept here and left to
        // cleanupWhenSaveOrSent.
        if (!isOriginalTempAttachment(tempAttachment)) {
            tempAttachment.deleteFile()
        }
    }

    private fun removeLinkAttachment(linkAttachment: LinkAttachment) {
        linkAttachmentList.remove(linkAttachment)
        AttachmentUtils.removeLinkAttachment(context, linkAttachment)
        linkAttachment.deleteFile()
    }

    fun cleanupWhenSaveOrSent() {
        // Deletes files of stored temp attachments that the user removed this session; ones still
        // attached keep their files.
        originalTempAttachmentList.filterNot(::isCurrentTempAttachment).forEach(TempAttachment::deleteFile)
    }

    fun cleanupWhenDiscardChange() {
        // Deletes only files added this session, leaving the stored originals on disk.
        tempAttachmentList.filterNot(::isOriginalTempAttachment).forEach(TempAttachment::deleteFile)
    }

    private fun isCurrentTempAttachment(tempAttachment: TempAttachment): Boolean {
        // Compared by tempId rather than identity, because updateTempAttachment replaces entries
        // with new objects.
        return tempAttachmentList.any { it.tempId == tempAttachment.tempId }
    }

    private fun isOriginalTempAttachment(tempAttachment: TempAttachment): Boolean {
        return originalTempAttachmentList.any { it.tempId == tempAttachment.tempId }
    }

    fun setAllStickerList(stickers: List<Sticker>) {
        allStickerList.clear()
        allStickerList.addAll(stickers)
    }

    fun uploadDataUrlImages(dataURLImages: List<ComposingMessage.DataURLImage>) {
        // Images whose id is already in uploadedInlineImageMap are skipped, so repeated calls send
        // no duplicate requests.
        dataURLImages.filterNot(::isDataUrlImageUploaded).forEach {
            uploadDataUrlImage(it)
        }
    }

    private fun uploadDataUrlImage(image: ComposingMessage.DataURLImage) {
        // Returns silently if the base64 data can't be written to a file; the image then stays not
        // uploaded and isInlineImagesUploaded keeps returning false.
        val file = FileUtilities.convertToTempFile(context, image.base64DataString) ?: return
        val fileInfo = FileInfo(file, image.name)
        // Throws NullPointerException when the image has no id.
        val handler = getUploadInlineImageHandler(image.id!!, file)
        AttachmentRequestHelper.requestToUploadInlineImage(fileInfo, handler)
    }

    private fun getUploadInlineImageHandler(id: String, tempFile: File? = null): WorkStatusHandler<TempInlineImage> {
        // Only data-URL uploads pass a temp file; sticker uploads pass none.
        return uploadTaskManager.getUploadInlineImageHandler(tempFile) {
            uploadedInlineImageMap.put(id, it)
        }
    }

    fun uploadStickers(stickers: List<ComposingMessage.StickerInfo>) {
        stickers.filterNot(::isStickerUploaded).forEach {
            // Stickers without a category/name pair are skipped; a pair with a null part throws,
            // and a pair that matches no known sticker makes uploadSticker return early.
            it.categoryNamePair?.run {
                uploadSticker(getSticker(first!!, second!!), it.tempId)
            }
        }
    }

    private fun getSticker(category: String, name: String): Sticker? {
        return allStickerList.firstOrNull {
            // The category is compared through its toString form.
            it.category.toString() == category && it.name == name
        }
    }

    fun uploadSticker(sticker: Sticker?, tempId: String?) {
        sticker ?: return
        tempId ?: return
        val handler = getUploadInlineImageHandler(tempId)
        AttachmentRequestHelper.requestToUploadSticker(sticker, handler)
    }

    fun isInlineImagesUploaded(
        dataURLImages: List<ComposingMessage.DataURLImage>,
        stickers: List<ComposingMessage.StickerInfo>
    ): Boolean {
        // Returns true when both lists are empty.
        return dataURLImages.all(::isDataUrlImageUploaded) && stickers.all(::isStickerUploaded)
    }

    private fun isDataUrlImageUploaded(image: ComposingMessage.DataURLImage): Boolean {
        return image.id in uploadedInlineImageMap
    }

    private fun isStickerUploaded(sticker: ComposingMessage.StickerInfo): Boolean {
        return sticker.tempId in uploadedInlineImageMap
    }

    // fromMail:accountEmail
    fun uploadAttachment(activity: Activity?, fromMail: String, fileInfoArray: Array<FileInfo>?) {
        // A null or empty array does nothing and never queries the account limit.
        if (fileInfoArray.isNullOrEmpty()) {
            return
        }
        val accountManagerInstance = StatusManager.getAccountManagerInstance()
        val maxAttachmentSize = accountManagerInstance.getMaxAttachmentSize(fromMail)

        // Splits by size: a file strictly larger than the limit becomes a link, and one exactly at
        // the limit is uploaded as a file. With a limit of 10, sizes 10 and 11 go to the normal
        // and exceeded lists respectively.
        val (exceededFileInfoList, normalFileInfoList) = Pair(mutableListOf<FileInfo>(), mutableListOf<FileInfo>()).also { (exceededList, normalList) ->
            fileInfoArray.forEach { fileInfo ->
                if (fileInfo.size > maxAttachmentSize) {
                    exceededList.add(fileInfo)
                } else {
                    normalList.add(fileInfo)
                }
            }
        }

        // Oversized files go up as one batch request with a waiting dialog; normal files are
        // uploaded one request each.
        uploadAttachmentWithLink(activity, exceededFileInfoList)
        uploadAttachmentWithFile(fromMail, normalFileInfoList)
    }

    private fun uploadAttachmentWithLink(activity: Activity?, fileInfoList: List<FileInfo>) {
        if (fileInfoList.isEmpty()) {
            return
        }
        // Declared before the handler so the cancel listener and callbacks can reach the work,
        // which is only assigned once the request call returns it.
        var work: AttachmentConvertLinkWork? = null
        class Handler : WaitingRequestStatusHandler<Map<FileInfo, String>>(
            activity,
            progressMsgId = R.string.uploading_file,
            onCancelListener = { _, _ -> work?.abort() }
        ) {
            override fun onPostException(exception: Exception) {
                // A cancelled upload shows no error; other exceptions go to the default handling.
                if (work?.isAborted == true) {
                    return
                }
                super.onPostException(exception)
            }

            override fun onPostFinally() {
                super.onPostFinally()
                // Runs after success or failure; with no result, nothing is added.
                val fileLinkMap = work?.result ?: emptyMap()
                fileLinkMap.forEach { (fileInfo, url) ->
                    addLinkAttachment(generateLinkAttachment(fileInfo, url))
                }
            }
        }
        val handler = Handler()
        work = AttachmentRequestHelper.requestToUploadAttachmentWithLink(fileInfoList, handler)
    }

    private fun uploadAttachmentWithFile(fromMail: String, fileInfoList: List<FileInfo>) {
        fileInfoList.forEach { fileInfo ->
            val tempAttachment = generateTempAttachment(fileInfo)
            // Added before the request so the item shows at once; the handler's callback later
            // swaps in the uploaded version by tempId.
            addTempAttachment(tempAttachment) // for add onto UI
            val handler = getUploadAttachmentHandler(tempAttachment)
            val tempAttachmentId = tempAttachment.tempId
            AttachmentRequestHelper.requestToUploadAttachment(tempAttachmentId, fileInfo, fromMail, handler)
        }
    }

    fun uploadTempAttachment(fromMail: String) {
        tempAttachmentList.forEach { tempAttachment ->
            if (!tempAttachment.isUploadSuccess() && !uploadTaskManager.isInUnCompletedHandler(tempAttachment.tempId)) {
                val handler = getUploadAttachmentHandler(tempAttachment)
                AttachmentRequestHelper.requestToUploadAttachment(
                    tempAttachment.tempId,
                    tempAttachment.fileInfo,
                    fromMail,
                    handler
                )
            }
        }
    }

    private fun getUploadAttachmentHandler(tempAttachment: TempAttachment): WorkStatusHandler<TempAttachment> {
        return uploadTaskManager.getUploadAttachmentHandler(tempAttachment) {
            updateTempAttachment(it)
        }
    }

    private fun updateTempAttachment(tempAttachment: TempAttachment) {
        // An attachment removed while uploading isn't found, and its result is ignored.
        val index = tempAttachmentList.indexOfFirst { it.tempId == tempAttachment.tempId }
        if (index != -1) {
            setTempAttachment(index, tempAttachment)
            updateAttachmentWorkList()
        }
    }

    private fun generateTempAttachment(fileInfo: FileInfo): TempAttachment {
        // Uses the current id and then decrements it: starting from base B, the first call yields
        // B and the next yields B - 1.
        return TempAttachment.generateForPlaceHolder(nextTempAttachmentPlaceHolderId, fileInfo).also {
            nextTempAttachmentPlaceHolderId--
        }
    }

    internal fun generateLinkAttachment(fileInfo: FileInfo, link: String): LinkAttachment {
        // Uses one below the smallest id among existing link attachments, or -100 when there are none yet.
        val placeHolderId = linkAttachmentList.minOfOrNull { it.id }?.minus(1) ?: LinkAttachment.PLACE_HOLDER_ID_BASE
        // Example: existing link ids -100 and -101 give -102.
        return LinkAttachment(
            placeHolderId,
            fileInfo,
            link
        )
    }

    fun waitForAllTaskComplete() {
        uploadTaskManager.waitAllComplete()
    }


    fun getAttachmentInfo(): AttachmentInfo = AttachmentInfo(
        tempAttachmentList,
        uploadedInlineImageMap,
        attachmentList
    )

    fun getLinkAttachments(): List<LinkAttachment> {
        // Returned under the read-only List type; callers should not cast it to change it.
        return linkAttachmentList
    }

    fun isWithNewLinkAttachment(): Boolean {
        return linkAttachmentList.isNotEmpty()
    }

    fun getUploadedInlineImageIdMap(): Map<String, String> {
        // Maps each inline image or sticker key to the content id the upload returned.
        return uploadedInlineImageMap.mapValues { it.value.contentId }
    }

    fun isDownloading(attachment: Attachment): Boolean {
        // True while a download for this attachment is registered in downloadStatus.
        return downloadStatus.containsKey(attachment)
    }

    fun triggerToDownload(position: Int, onPostCallback: (Attachment) -> Unit) {
        // Positions holding temp or link attachments are ignored; only server attachments can be
        // downloaded.
        val attachment = getItem(position) as? Attachment ?: return
        // The task gets the shared downloadStatus map and the listener set at submission time, so
        // replacing the listener later doesn't reach running tasks.
        val task: Runnable = AttachmentDownloadTask(
            position,
            attachment,
            downloadStatus,
            downloadAttachmentListener
        ) {
            onPostCallback(attachment)
        }
        CacheManager.ATTACHMENT_EXECUTOR.submit(task)
    }

    fun triggerToDownload(attachmentIdentifyInfo: AttachmentIdentifyInfo, onPostCallback: (Attachment) -> Unit) {
        val position = getPosition(attachmentIdentifyInfo)
        if (position != -1) {
            triggerToDownload(position, onPostCallback)
        }
    }

    fun triggerToCancel(position: Int) {
        val attachment = getItem(position) as? Attachment ?: return
        // Notifies the listener even when nothing was downloading, so the UI clears any progress
        // shown at that position.
        downloadStatus.remove(attachment)?.abort()
        notifyDownloadFinishedByPosition(position)
    }

    fun triggerToCancelAll() {
        // Copied before clearing so every work that was pending still gets aborted.
        val works = ArrayList(downloadStatus.values)
        downloadStatus.clear()
        works.forEach { it.abort() }
    }

    fun setInlineImageList(newInlineImageList: List<IfInlineImage>, listener: OnInlineImageDownloadedListener) {
        inlineImageList.clear()
        // Cleared together with the image list, so paths from a previous message don't carry over.
        _downloadedInlineImageMap.clear()
        inlineImageList.addAll(newInlineImageList)
        triggerToDownloadInlineImage(listener)
    }

    private fun triggerToDownloadInlineImage(listener: OnInlineImageDownloadedListener?) {
        // The first pass records images already on disk without any request; only missing ones are
        // downloaded.
        val downloadingList = inlineImageList.filterIsInstance<InternalInlineImage>().mapNotNull { inlineImage ->
            val inlineImageFile = InlineImageUtils.getInlineImageFile(context, messageId, inlineImage.cid, inlineImage.name)
            if (inlineImageFile.exists()) {
                _downloadedInlineImageMap[inlineImage.cid] = inlineImageFile.absolutePath
                null
            } else {
                inlineImage
            }
        }

        downloadingList.forEach { inlineImage ->
            val inlineImageFile = InlineImageUtils.getInlineImageFile(context, messageId, inlineImage.cid, inlineImage.name)
            // Creates the per-message folder so the download has somewhere to write.
            inlineImageFile.parentFile?.mkdirs()

            // Rechecked because the file may have appeared since the first pass.
            if (!inlineImageFile.exists()) {
                val handler = object : SimpleWorkStatusHandler<Unit>() {
                    override fun onPostFinally() {
                        // A failed download leaves no file, so nothing is recorded or reported.
                        if (!inlineImageFile.exists()) return
                        _downloadedInlineImageMap[inlineImage.cid] = inlineImageFile.absolutePath
                        listener?.onInlineImageDownloaded(inlineImage.cid, inlineImageFile.absolutePath)
                    }
                }
                AttachmentRequestHelper.requestToDownloadInlineImage(inlineImage.url, inlineImageFile, handler)
            }
        }
    }

    fun interface OnInlineImageDownloadedListener {
        /**
         * Called with the content id and absolute path once an inline image file exists on disk.
         */
        fun onInlineImageDownloaded(cid: String, path: String)
    }
}
