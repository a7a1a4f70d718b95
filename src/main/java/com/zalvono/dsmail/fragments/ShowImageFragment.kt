/*
 * Shows a set of images in a full-screen dialog where the user swipes between pages, and can share
 * or save the current one from the toolbar. The companion's newInstance packs the images into
 * argument bundles, and onCreate unpacks them into ImagePagerAdapter. The adapter builds one
 * ViewHolder per page; each holder loads its image through Fresco and reports taps and finished
 * loads through subjects. The fragment listens to those subjects to switch between normal and
 * full-screen modes and to refresh the share item. Hosts subscribe to getObservableOnDownloaded
 * and getObservableOnSaveWithoutFile to learn when an attachment's file appeared or must be
 * fetched before saving.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentImagePagerBinding
import com.zalvono.dsmail.databinding.ItemImagePagerBinding
import com.zalvono.dsmail.ext.requireArgument
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.attachment.data.Attachment
import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo
import com.zalvono.dsmail.model.attachment.data.ExternalInlineImage
import com.zalvono.dsmail.model.attachment.data.IfBaseAttachment
import com.zalvono.dsmail.model.attachment.data.InternalInlineImage
import com.zalvono.dsmail.model.data.IfImageForViewer
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.ToolbarUtil
import com.zalvono.dsmail.util.file.FileUtilities
import com.zalvono.dsmail.widget.CircleProgressBarDrawable
import com.zalvono.sylib.ui3.util.FileInfoHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import me.relex.photodraweeview.PhotoDraweeView

/**
 * Dialog fragment that owns the pager, the toolbar and the show mode, and passes page events on to
 * its host.
 */
class ShowImageFragment : BaseDialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the getter below throws outside that
     * window.
     */
    private var _viewBinding: FragmentImagePagerBinding? = null
    private val viewBinding: FragmentImagePagerBinding
        get() = requireNotNull(_viewBinding)

    private val toolbar: Toolbar
        get() = viewBinding.toolbar
    private val tvIndex: TextView
        get() = viewBinding.tvIndex
    private val viewPager: ViewPager
        get() = viewBinding.viewPager

    @Inject
    lateinit var mAdapter: ImagePagerAdapter

    @Inject
    lateinit var mContext: Context

    /**
     * Page selected when the view is first created.
     */
    private var mStartPos = 0
    private var mMessageId = MESSAGE_ID_NONE
    /**
     * These two subscriptions are made in onCreate and disposed in onDestroy, so they outlive any
     * single view.
     */
    private var mDisposableOnTap: Disposable? = null
    private var mDisposableOnDownloaded: Disposable? = null
    /**
     * onCreate sets this to NORMAL before any view exists, so the dialog always opens with its
     * toolbar shown.
     */
    private var mShowMode: ShowMode = ShowMode.FULL

    /**
     * Hot subjects handed to the host; the host only gets events emitted after it subscribes, and
     * both complete in onDestroy.
     */
    private val mSubjectOnDownloaded: Subject<AttachmentIdentifyInfo> = PublishSubject.create()
    private val mSubjectOnSaveWithoutFile: Subject<AttachmentIdentifyInfo> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ImageTheme)

        val args = requireArgument()
        // If the items key is missing, the pager simply has no pages.
        val items = args.getParcelableArrayList<Bundle>(KEY_ITEMS) ?: arrayListOf()
        val imageList = items.map {
            IfImageForViewer.fromBundle(it)
        }
        mStartPos = args.getInt(KEY_POSITION)
        mMessageId = args.getLong(KEY_MESSAGE_ID)
        // mAdapter must already be injected here, because the items are given to it before any
        // view is built.
        mAdapter.setItems(imageList, mMessageId)

        // Each tap on a photo flips between NORMAL and FULL and applies the result to the window
        // at once.
        mDisposableOnTap = mAdapter.observableOnTap.subscribe {
            toggleShowMode()
            setupShowMode()
        }
        // An attachment file was just copied out of Fresco's cache. The share item is refreshed
        // only when that page is the one on screen, and the identity is always forwarded to the
        // host.
        mDisposableOnDownloaded = mAdapter.observableOnDownloaded.subscribe {
            val (resultPos, idInfo) = it
            if (resultPos == viewPager.currentItem) {
                updateToolbarMenu()
            }
            mSubjectOnDownloaded.onNext(idInfo)
        }

        toNormalMode()
    }

    override fun setupFragmentComponent() {
        fragmentComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _viewBinding = FragmentImagePagerBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is injected and outlives the view, so it is attached here and detached again
        // in onDestroyView.
        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateCurrent(position)
            }
        })

        // The menu must be inflated before updateCurrent, because updateToolbarMenu looks up the
        // share item in it.
        setupToolbar()
        viewPager.setCurrentItem(mStartPos)
        updateCurrent(mStartPos)

        setupShowMode()
    }

    override fun onDestroyView() {
        // Detaching the adapter makes the ViewPager call destroyItem for its pages, which releases
        // their holders and disposes their cache-copy subscriptions before the binding is dropped.
        viewPager.adapter = null
        _viewBinding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        toNormalMode()
        mDisposableOnTap?.dispose()
        mDisposableOnTap = null

        // Completing the subjects tells host subscribers that no more events will come.
        mSubjectOnDownloaded.onComplete()
        mSubjectOnSaveWithoutFile.onComplete()
        mDisposableOnDownloaded?.dispose()
        mDisposableOnDownloaded = null

        super.onDestroy()
    }

    fun getObservableOnDownloaded(): Observable<AttachmentIdentifyInfo> {
        return mSubjectOnDownloaded
    }

    fun getObservableOnSaveWithoutFile(): Observable<AttachmentIdentifyInfo> {
        return mSubjectOnSaveWithoutFile
    }

    private fun setupToolbar() {
        // The toolbar is tagged with this fragment's hash code, and the same value is passed to
        // clearMenuIfNecessary before the menu is inflated.
        val hashTag = hashCode()
        ToolbarUtil.setTag(toolbar, hashTag)
        ToolbarUtil.clearMenuIfNecessary(toolbar, hashTag)

        toolbar.inflateMenu(R.menu.image_pager_action)
        toolbar.setOnMenuItemClickListener {
            onToolbarItemSelected(it)
        }
        toolbar.setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun onToolbarItemSelected(item: MenuItem): Boolean {
        // With no image at the current position, the click is reported as not handled.
        val currentImage = getCurrentImage() ?: return false
        when (item.itemId) {
            R.id.image_download -> saveImage(currentImage)

            R.id.image_share -> shareImage(currentImage)
        }
        return true
    }

    private fun getCurrentImage(): IfImageForViewer? {
        val pos = viewPager.currentItem
        return mAdapter.getItem(pos)
    }

    private fun shareImage(image: IfImageForViewer) {
        // The MIME type comes from the image's file name, and the URI from getUriForOpen scoped to
        // the message id.
        val mimeType = FileInfoHelper.getInstance().getMimeTypeByFileName(image.name)
        IntentActionHelper.shareData(mContext, image.getUriForOpen(mMessageId), mimeType)
    }

    private fun saveImage(image: IfImageForViewer) {
        val cacheManager = StatusManager.getCacheManagerInstance()
        // Image types outside these three branches are not saved.
        when (image) {
            is IfBaseAttachment -> {
                // A downloaded attachment is copied straight away; otherwise its identity goes to
                // the host, which must fetch the file first.
                if (FileUtilities.isFileExists(image.pathDownload)) {
                    cacheManager.copyAttachmentToDownloadFolder(image, activity)
                } else {
                    mSubjectOnSaveWithoutFile.onNext(image.identifyInfo)
                }
            }

            is InternalInlineImage -> {
                cacheManager.copyInlineImageToDownloadFolder(image, mMessageId, activity)
            }

            is ExternalInlineImage -> {
                cacheManager.downloadImageAndSaveToGallery(image)
            }
        }
    }

    private fun updateCurrent(position: Int) {
        val count = mAdapter.count
        // The index is one-based: position 2 of 5 pages shows "3 / 5".
        tvIndex.text = String.format(Locale.getDefault(), "%d / %d", position + 1, count)

        // Guards against positions outside the item list, where no title exists.
        val title = when (position >= 0 && position < count) {
            true -> mAdapter.getPageTitle(position)
            else -> ""
        }
        toolbar.title = title

        updateToolbarMenu()
    }

    /**
     * Called by a host from its download thread once an image that had no file yet has been
     * fetched for saving. Refreshes the toolbar menu on the main thread, as the pager's own
     * downloads do.
     */
    fun showLoading() {
        _viewBinding?.viewPager?.post { if (_viewBinding != null) updateToolbarMenu() }
    }

    private fun updateToolbarMenu() {
        // Share is offered for any non-null image except external inline images, and an Attachment
        // qualifies only once its download file exists.
        val image = mAdapter.getItem(viewPager.currentItem)
        val canShare = image != null && image !is ExternalInlineImage && (
                image !is Attachment || FileUtilities.isFileExists(image.pathDownload)
                )
        val shareMenuItem = toolbar.menu.findItem(R.id.image_share)
        shareMenuItem.isVisible = canShare
    }

    private fun toNormalMode() {
        mShowMode = ShowMode.NORMAL
    }

    /**
     * Only switches the flag; setupShowMode must be called afterwards for the change to appear on
     * screen.
     */
    private fun toggleShowMode() {
        mShowMode = when (mShowMode) {
            ShowMode.NORMAL -> ShowMode.FULL
            ShowMode.FULL -> ShowMode.NORMAL
        }
    }

    private fun setupShowMode() {
        // Without a dialog window there is nothing to change, so views and flags are left as they
        // are.
        val window = dialog?.window ?: return
        // FULL hides the toolbar, the index and the system bars, with sticky immersive behaviour.
        // NORMAL keeps the layout flags, so content still lays out behind the bars, but the bars
        // stay visible.
        if (mShowMode == ShowMode.FULL) {
            toolbar.visibility = View.GONE
            tvIndex.visibility = View.GONE
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (mShowMode == ShowMode.NORMAL) {
            toolbar.visibility = View.VISIBLE
            tvIndex.visibility = View.VISIBLE
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * Holds one page's views. It forwards taps to the subject it shares with the adapter and tells
     * the adapter when the final image has been set.
     */
    class ViewHolder(
        itemViewBinding: ItemImagePagerBinding,
        private val mSubjectOnTap: Subject<Boolean>,
        private val mScreenHeight: Int,
    ) {
        /**
         * Cleared by release, after which every view accessor here returns null and later calls do
         * nothing.
         */
        private var _itemViewBinding: ItemImagePagerBinding? = itemViewBinding
        private val itemViewBinding: ItemImagePagerBinding?
            get() = _itemViewBinding

        val itemView: View?
            get() = itemViewBinding?.root

        private val imageView: PhotoDraweeView?
            get() = itemViewBinding?.ivtPhoto

        private val mSubjectOnImageSet: Subject<Boolean> = PublishSubject.create()
        val observableOnImageSet: Observable<Boolean>
            get() = mSubjectOnImageSet

        /**
         * Used only in log messages, to show which page a load result belongs to.
         */
        private var mBoundPosition: Int = -2
        private val mContext: Context

        init {
            val imageView = itemViewBinding.ivtPhoto
            imageView.setOnViewTapListener { _, _, _ ->
                mSubjectOnTap.onNext(true)
            }

            mContext = imageView.context
        }

        fun bindData(position: Int, uri: Uri) {
            mBoundPosition = position
            // Progressive rendering is off, so the image appears only once fully decoded; local
            // thumbnail previews may be shown while it loads.
            var requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(false)
                .setLocalThumbnailPreviewsEnabled(true)
            // A square bound on the longest screen side: with 1080 by 2340 pixels the decode is
            // capped at 2340 by 2340, which fits in either orientation.
            requestBuilder = requestBuilder.setResizeOptions(ResizeOptions(mScreenHeight, mScreenHeight))
            val request = requestBuilder.build()
            val dataSourceListener = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    Log.i(LOG_TAG, "onFinalImageSet: $mBoundPosition")
                    onFinalImageSet(imageInfo)
                    showImageView(true)
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    LogUtil.e(LOG_TAG, "onFailure: $mBoundPosition", throwable)
                    showImageView(false)
                }
            }
            val controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(dataSourceListener)
                .setAutoPlayAnimations(true)
                .setImageRequest(request)
                .setOldController(imageView?.controller)
                .build()

            val progressBarDrawable = CircleProgressBarDrawable(mContext)
            imageView?.apply {
                hierarchy.setProgressBarImage(progressBarDrawable)
                this.controller = controller
            }
        }

        private fun onFinalImageSet(imageInfo: ImageInfo?) {
            val imageView = imageView ?: return
            // Emits first, so the adapter's cache-copy chain runs even when no image info is
            // delivered.
            mSubjectOnImageSet.onNext(true)
            // Forces the circular progress drawable to its finished state.
            imageView.hierarchy.setProgress(1f, true)
            if (imageInfo == null) return
            // Gives PhotoDraweeView the real image size so zoom and fit are computed from it.
            imageView.update(imageInfo.width, imageInfo.height)
        }

        private fun showImageView(show: Boolean) {
            imageView?.setVisibleOrGone(show)
        }

        fun release() {
            mSubjectOnImageSet.onComplete()
            _itemViewBinding = null
        }
    }

    /**
     * Pager adapter that builds, binds and tears down pages. For attachments not yet on disk, it
     * copies Fresco's cached file to the attachment's download path.
     */
    class ImagePagerAdapter @Inject constructor() : PagerAdapter() {
        companion object {
            private val LOG_TAG = ImagePagerAdapter::class.java.simpleName
            /**
             * Time allowed after an image is set before Fresco's disk cache is read.
             */
            private const val DELAY_WAITING_FRESCO = 500L
        }

        @Inject
        lateinit var mContext: Context

        /**
         * Dagger calls injected methods after it sets injected fields, so mContext is available
         * here.
         */
        @Inject
        fun calculateScreenHeight() {
            val systemService = mContext.getSystemService(Context.WINDOW_SERVICE)
            if (systemService !is WindowManager) {
                val e = ClassCastException("$systemService is not WindowManager.")
                LogUtil.e(LOG_TAG, "calculateScreenHeight error:", e)
                return
            }
            val display = Point()
            systemService.defaultDisplay.getSize(display)
            // Stays 0 when the window service is not a WindowManager.
            mScreenHeight = max(display.x, display.y)
        }

        private val mSubjectOnTap: Subject<Boolean> = PublishSubject.create()
        val observableOnTap: Observable<Boolean>
            get() = mSubjectOnTap

        private val mSubjectOnDownloaded =
            PublishSubject.create<Pair<Int, AttachmentIdentifyInfo>>()
        val observableOnDownloaded: Observable<Pair<Int, AttachmentIdentifyInfo>>
            get() = mSubjectOnDownloaded
        /**
         * Cache-copy subscriptions keyed by page position, so destroyItem can dispose the matching
         * one.
         */
        private val mDisposablesOnImageSet = HashMap<Int, Disposable>()

        private var mItems: List<IfImageForViewer> = emptyList()
        private var mScreenHeight = 0
        private var mMessageId = MESSAGE_ID_NONE

        fun setItems(imageList: List<IfImageForViewer>, messageId: Long) {
            mItems = imageList
            mMessageId = messageId
        }

        override fun getCount(): Int {
            return mItems.size
        }

        override fun isViewFromObject(view: View, holder: Any): Boolean {
            // After release the holder's itemView is null, so a released holder matches no view.
            return holder is ViewHolder && holder.itemView == view
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemViewBinding = ItemImagePagerBinding.inflate(LayoutInflater.from(mContext), container, false)
            // Every holder gets the same tap subject, so taps on any page reach the single
            // observableOnTap stream.
            val holder = ViewHolder(itemViewBinding, mSubjectOnTap, mScreenHeight)
            val item = mItems[position]
            val imageUri = item.getUriForImageViewer(mContext, mMessageId)
            holder.bindData(position, imageUri)

            // The chain runs only when the download path has no file yet. After the delay, if
            // Fresco has a disk-cache file for this URI, that file is copied to the path, the
            // copy's size is added to the cache manager, the URI is evicted from Fresco's cache,
            // and the page position plus identity are emitted.
            if (item is Attachment) {
                // Once shown, an attachment not yet downloaded is taken from Fresco's disk cache
                val disposable = holder.observableOnImageSet
                    .map { File(item.pathDownload) }
                    .filter { !it.exists() }
                    .delay(DELAY_WAITING_FRESCO, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe {
                        // Returns with nothing done when the disk-cache entry is not file-backed.
                        val frescoCache = getFrescoCacheFile(imageUri) ?: return@subscribe
                        if (frescoCache.exists()) {
                            copyFileToCache(frescoCache, it)
                            Fresco.getImagePipeline().evictFromCache(imageUri)
                            mSubjectOnDownloaded.onNext(position to item.identifyInfo)
                        }
                    }

                mDisposablesOnImageSet[position] = disposable
            }

            container.addView(holder.itemView, MATCH_PARENT, MATCH_PARENT)
            return holder
        }

        private fun getFrescoCacheFile(uri: Uri): File? {
            val request = ImageRequest.fromUri(uri)!!
            // Uses the same encoded cache key that Fresco's default factory builds for this URI,
            // so the lookup finds the entry written by the earlier load.
            val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null)
            val frescoResource = ImagePipelineFactory.getInstance().diskCachesStoreSupplier.get()
                .mainFileCache.getResource(cacheKey)
            val fileBinaryResource = frescoResource as? FileBinaryResource
            return fileBinaryResource?.file
        }

        /**
         * Creates missing parent folders first, then copies, then adds the destination's length to
         * the cache manager's running size.
         */
        private fun copyFileToCache(srcFile: File, dstFile: File) {
            dstFile.parentFile?.mkdirs()
            FileUtilities.copy(srcFile, dstFile)
            dstFile.length().also {
                StatusManager.getCacheManagerInstance().increaseSize(it)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, holder: Any) {
            if (holder !is ViewHolder) {
                val e = ClassCastException("$holder is not ViewHolder.")
                LogUtil.e(LOG_TAG, "destroyItem error:", e)
                return
            }
            container.removeView(holder.itemView)
            holder.release()
            // Releasing the holder completes its image-set subject; disposing here also drops any
            // copy still waiting out its delay.
            mDisposablesOnImageSet.remove(position)?.dispose()
        }

        fun getItem(position: Int): IfImageForViewer? {
            return mItems.getOrNull(position)
        }

        override fun getPageTitle(position: Int): String {
            return getItem(position)?.name ?: ""
        }

        /**
         * Existing pages are kept as they are when the data set changes.
         */
        override fun getItemPosition(holder: Any): Int {
            return POSITION_UNCHANGED
        }
    }

    /**
     * Carries the images and the starting page into newInstance.
     */
    class ImagePagerInfo(var mItems: Collection<IfImageForViewer>, var mStartPos: Int)

    enum class ShowMode {
        NORMAL,
        FULL
    }

    companion object {
        private const val LOG_TAG = "ShowImageFragment"
        private const val KEY_POSITION = "POSITION"
        private const val KEY_ITEMS = "ITEMS"
        private const val KEY_MESSAGE_ID = "MESSAGE_ID"
        private const val MESSAGE_ID_NONE = -1L

        /**
         * Opens with no message id; images are then resolved with MESSAGE_ID_NONE.
         */
        fun newInstance(info: ImagePagerInfo): ShowImageFragment {
            return newInstance(info, MESSAGE_ID_NONE)
        }

        @JvmStatic
        fun newInstance(info: ImagePagerInfo, messageId: Long): ShowImageFragment {
            // Each image is stored as a bundle through toBundle; onCreate turns them back with
            // IfImageForViewer.fromBundle.
            val items = info.mItems.map { it.toBundle() }
            val args = Bundle().apply {
                putParcelableArrayList(KEY_ITEMS, ArrayList(items))
                putInt(KEY_POSITION, info.mStartPos)
                putLong(KEY_MESSAGE_ID, messageId)
            }
            return ShowImageFragment().apply {
                arguments = args
            }
        }
    }
}
