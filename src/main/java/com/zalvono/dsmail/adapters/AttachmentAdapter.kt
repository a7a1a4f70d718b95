/*
 * Shows a mail's attachments as RecyclerView rows, each bound to the AttachmentManager item at its
 * position. Each row shows the attachment's icon, name, size and, for supported images, a Fresco
 * preview. Clicking a row opens, downloads or cancels, depending on the attachment's state.
 * Download progress comes back through the manager's listener and is pushed into the on-screen
 * holder for that position, and a finished download rebinds the row. Viewing images and saving
 * files are not done here: they are emitted on two subjects for callers to handle, and both
 * streams complete when the adapter leaves its RecyclerView.
 */
package com.zalvono.dsmail.adapters

import android.content.Context
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.filippudak.ProgressPieView.ProgressPieView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.ItemAttachmentBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.attachment.AttachmentManager
import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment
import com.zalvono.dsmail.model.attachment.data.LinkAttachment
import com.zalvono.dsmail.providers.attachment.AttachmentUtils
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.StringUtil
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.dsmail.util.file.OpenFileHelper
import com.zalvono.sylib.ui3.util.FileInfoHelper
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The deletable flag is fixed at construction, so every row uses the same holder kind: delete-only
 * rows or download/open rows.
 */
class AttachmentAdapter(
    context: Context,
    private val attachmentManager: AttachmentManager,
    private val deletable: Boolean = false
) : RecyclerView.Adapter<AttachmentAdapter.BaseViewHolder>() {
    /**
     * Set only while attached, so progress updates can find the visible holder; while null,
     * progress callbacks draw nothing.
     */
    private var attachedRecyclerView: RecyclerView? = null
    private val openFileHelper: OpenFileHelper = OpenFileHelper(context)

    /**
     * Preview size in pixels from dimension resources, passed to Fresco as resize options so large
     * images are decoded down to the row's size.
     */
    private val previewWidth: Int
    private val previewHeight: Int

    /**
     * PublishSubject delivers only events emitted after a subscriber joins; the public Observable
     * view keeps callers from emitting.
     */
    private val subjectShowImagePager: Subject<IfBaseAttachment> = PublishSubject.create()
    val observableShowImagePager: Observable<IfBaseAttachment> = subjectShowImagePager

    private val subjectSaveAttachment: Subject<IfBaseAttachment> = PublishSubject.create()
    val observableSaveAttachment: Observable<IfBaseAttachment> = subjectSaveAttachment

    init {
        previewWidth = context.resources.getDimensionPixelOffset(R.dimen.mail_attachment_width)
        previewHeight = context.resources.getDimensionPixelOffset(R.dimen.mail_attachment_height)
        // The adapter installs itself as the manager's only download listener, replacing whatever
        // listener the manager held before.
        attachmentManager.downloadAttachmentListener = object : AttachmentManager.DownloadAttachmentListener {
            override fun onDownloadProgressChanged(position: Int, progress: Int) {
                // Returns null when the row is off screen or not yet laid out; that tick is
                // skipped, and a later bind reads the state from the manager instead.
                val viewHolder = attachedRecyclerView?.findViewHolderForLayoutPosition(position)
                if (viewHolder is BaseViewHolder) {
                    viewHolder.updateProgress(progress)
                }
            }

            override fun onDownloadFinished(position: Int) {
                // A full rebind runs setupActionAndDownloadView again, which sees the downloaded
                // file and switches the row to its finished state.
                notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemViewBinding = ItemAttachmentBinding.inflate(inflater, parent, false)

        // viewType is not used; the holder kind depends only on deletable.
        return if (deletable) DeletableViewHolder(itemViewBinding) else ViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val attachmentItem = attachmentManager.getItem(position) ?: return

        viewHolder.bindData(attachmentItem)
    }

    override fun getItemCount() = attachmentManager.getCount()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = null
        // Downloads started from these rows are all cancelled once the list is gone.
        attachmentManager.triggerToCancelAll()

        // After onComplete, subscribers are told the streams have ended, and RxJava subjects
        // ignore any later onNext calls.
        subjectShowImagePager.onComplete()
        subjectSaveAttachment.onComplete()
    }

    abstract inner class BaseViewHolder(private val itemViewBinding: ItemAttachmentBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {
        /**
         * Assigned in bindData, so a click before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        protected lateinit var baseAttachment: IfBaseAttachment

        init {
            itemView.setOnClickListener { onClickItem() }
        }

        protected abstract fun setupActionAndDownloadView()

        /**
         * Order matters: basic info makes icon, name and size visible again before the preview
         * loads, because a successful preview hides them.
         */
        fun bindData(attachmentInfo: IfBaseAttachment) {
            baseAttachment = attachmentInfo
            setupAttachmentBasicInfo()
            setupPreviewImageIfNecessary()
            setupActionAndDownloadView()
        }

        /**
         * Created once per holder and reused across binds and recycling.
         */
        private val controllerListener by lazy {
            object : BaseControllerListener<ImageInfo>() {
                /**
                 * Once the preview is shown, the icon and texts are hidden so the image stands
                 * alone; INVISIBLE keeps their layout space so the row does not resize.
                 */
                override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
                    for (view in listOf<View>(imageViewIcon, textViewName, textViewSize)) {
                        view.visibility = View.INVISIBLE
                    }
                }

                override fun onFailure(id: String, throwable: Throwable) {
                    LogUtil.e(LOG_TAG, "Fail to load the image: ", throwable)
                }
            }
        }

        private val progressPieView: ProgressPieView
            get() = itemViewBinding.ppvAttachmentProgress

        private val imageViewPreview: SimpleDraweeView
            get() = itemViewBinding.ivAttachmentPreview

        val imageViewIcon: ImageView
            get() = itemViewBinding.ivAttachmentIcon

        val textViewName: TextView
            get() = itemViewBinding.tvAttachmentName

        val textViewSize: TextView
            get() = itemViewBinding.tvAttachmentSize

        protected val layoutDownloading: View
            get() = itemViewBinding.flAttachmentDownloading

        protected val imageViewActionIndicator: ImageView
            get() = itemViewBinding.ivAttachmentActionIndicator

        protected val imageViewAction: ImageView
            get() = itemViewBinding.ivAttachmentAction

        private fun setupAttachmentBasicInfo() {
            imageViewIcon.visibility = View.VISIBLE
            textViewName.visibility = View.VISIBLE
            textViewSize.visibility = View.VISIBLE

            val iconResId = if (baseAttachment is LinkAttachment) {
                R.drawable.ic_attached_link
            } else {
                FileInfoHelper.getInstance().getIconResIdByFileName(baseAttachment.name)
            }
            imageViewIcon.setImageResource(iconResId)
            textViewName.text = baseAttachment.name
            textViewSize.text = StringUtil.byteToUnitString(baseAttachment.size)
        }

        private fun setupPreviewImageIfNecessary() {
            // Cleared first so a recycled holder showing a link or non-image row does not keep the
            // previous attachment's image.
            imageViewPreview.controller = null
            if (baseAttachment is LinkAttachment || !AttachmentUtils.isSupportedImage(baseAttachment.name)) return

            // Progressive rendering is off, so only the final image triggers onFinalImageSet;
            // local thumbnail previews are allowed.
            val request = ImageRequestBuilder
                    .newBuilderWithSource(baseAttachment.previewUri)
                    .setProgressiveRenderingEnabled(false)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setResizeOptions(ResizeOptions(previewWidth, previewHeight))
                    .build()

            imageViewPreview.controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(false)
                    .setImageRequest(request)
                    .setOldController(imageViewPreview.controller)
                    .build()
        }

        open fun updateProgress(progress: Int) {
            // Only exactly PROGRESS_TOTAL counts as done: 40 keeps the downloading layout visible
            // with the pie at 40, and 100 hides it.
            val isComplete = progress == PROGRESS_TOTAL
            layoutDownloading.setVisibleOrGone(!isComplete)
            progressPieView.progress = progress
        }

        /**
         * Checks run in order: local attachments open at once; otherwise a downloaded file opens,
         * a running download is cancelled, an image opens without downloading, and anything else
         * is downloaded and then opened. A non-local item that is not an Attachment throws.
         */
        private fun onClickItem() {
            when {
                baseAttachment.isLocalAttachment -> {
                    openAttachment(baseAttachment)
                }
                baseAttachment is Attachment -> {
                    with(baseAttachment as Attachment) {
                        when {
                            FileUtilities.isFileExists(pathDownload) -> {
                                openAttachment(this)
                            }
                            attachmentManager.isDownloading(this) -> {
                                attachmentManager.triggerToCancel(bindingAdapterPosition)
                            }
                            AttachmentUtils.isSupportedImage(name) -> {
                                openAttachment(this)
                            }
                            else -> {
                                // The callback runs when the manager finishes this download and
                                // opens the same attachment.
                                attachmentManager.triggerToDownload(bindingAdapterPosition) {
                                    openAttachment(this)
                                }
                            }
                        }
                    }
                }
                else -> {
                    throw ClassCastException("item is not Attachment.")
                }
            }
        }

        /**
         * Images go to the image-pager stream, APK files are sent to the save stream instead of
         * being opened, and all other files are opened through OpenFileHelper using the
         * attachment's openUri.
         */
        fun openAttachment(attachmentInfo: IfBaseAttachment) {
            with(attachmentInfo) {
                when {
                    AttachmentUtils.isSupportedImage(name) -> {
                        subjectShowImagePager.onNext(this)
                    }
                    AttachmentUtils.isApkTypeByFileName(name) -> {
                        saveAttachment(this)
                    }
                    else -> {
                        openFileHelper.openUri(openUri, name)
                    }
                }
            }
        }

        protected fun saveAttachment(attachment: IfBaseAttachment) {
            subjectSaveAttachment.onNext(attachment)
        }
    }

    inner class ViewHolder(itemViewBinding: ItemAttachmentBinding) : BaseViewHolder(itemViewBinding) {
        init {
            imageViewAction.setOnClickListener { onClickAction() }
        }

        /**
         * While downloading, the indicator shows the bt_del_att drawable (a row click cancels at
         * this point); at 100 the action button replaces the indicator.
         */
        override fun updateProgress(progress: Int) {
            super.updateProgress(progress)
            val isComplete = progress == PROGRESS_TOTAL
            swapVisibilityBetweenActionImageAndIndicatorView(isComplete)
            imageViewActionIndicator.setImageResource(R.drawable.bt_del_att)
        }

        /**
         * The action button starts hidden on every bind; a non-Attachment item throws
         * IllegalStateException.
         */
        override fun setupActionAndDownloadView() {
            imageViewAction.visibility = View.GONE
            val attachment = baseAttachment as? Attachment ?: throw IllegalStateException("Check failed.")
            // A download in progress keeps the views that updateProgress manages, so resetting
            // them here would hide the pie mid-download.
            if (attachmentManager.isDownloading(attachment)) {
                return
            }
            imageViewActionIndicator.setImageResource(R.drawable.bt_download_att)
            layoutDownloading.visibility = View.GONE
            // A downloaded file shows the action menu button; otherwise the indicator shows the
            // download icon.
            val showActionImageView = FileUtilities.isFileExists(attachment.pathDownload)
            swapVisibilityBetweenActionImageAndIndicatorView(showActionImageView)
        }

        private fun swapVisibilityBetweenActionImageAndIndicatorView(showActionImageView: Boolean) {
            imageViewAction.setVisibleOrGone(showActionImageView)
            imageViewActionIndicator.setVisibleOrGone(!showActionImageView)
        }

        /**
         * Every menu item saves the attachment; the clicked item is not checked.
         */
        private fun onClickAction() {
            val attachment = baseAttachment as Attachment
            val context = imageViewAction.context

            val popupMenu = PopupMenu(context, imageViewAction).apply {
                MenuInflater(context).inflate(R.menu.attachment_action, menu)
                setOnMenuItemClickListener {
                    saveAttachment(attachment)
                    true
                }
            }
            popupMenu.show()
        }
    }

    inner class DeletableViewHolder(itemViewBinding: ItemAttachmentBinding) : BaseViewHolder(itemViewBinding) {
        /**
         * Deletable rows never show download or action state; the indicator serves as the delete
         * button.
         */
        override fun setupActionAndDownloadView() {
            layoutDownloading.visibility = View.GONE
            imageViewAction.visibility = View.GONE
            imageViewActionIndicator.setImageResource(R.drawable.bt_del_att)
            imageViewActionIndicator.setOnClickListener {
                // The position is read at click time and checked against NO_POSITION, since the
                // holder may already be leaving the list. The item is removed from the manager
                // before notifyItemRemoved, keeping getItemCount in step.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    attachmentManager.removeItem(position)
                    notifyItemRemoved(position)
                }
            }
        }
    }

    companion object {
        /**
         * Progress value that means a download has finished.
         */
        private const val PROGRESS_TOTAL = 100

        internal const val LOG_TAG = "AttachmentAdapter"
    }
}
