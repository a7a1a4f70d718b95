/*
 * Shows a dialog with a three-column grid of device images, lets the user select one or several,
 * and emits the chosen image Uris through an observable. The presenter is attached in
 * onViewCreated and asked to load images once storage read permission is granted; it calls back
 * into showImages, selectChange and selectMedias. The injected adapter holds the selection state,
 * and the toolbar's select action passes the selected ids to the presenter to resolve Uris. A
 * spinner shows a selected-count title and an entry that opens the system document picker, whose
 * results are collected in onActivityResult and delivered in onResume. Tapping an image opens a
 * BigImageFragment whose selection is forwarded the same way.
 */
package com.zalvono.sylibx.imagepicker.fragment

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.zalvono.sylibx.imagepicker.R
import com.zalvono.sylibx.imagepicker.adapter.ImageGridAdapter
import com.zalvono.sylibx.imagepicker.contract.ImageContract
import com.zalvono.sylibx.imagepicker.data.MediaStoreImage

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.util.Locale

import javax.inject.Inject

open class ImageGridFragment : BaseDialogFragment(), ImageContract.View {

    companion object {
        /**
         * Argument keys; the ids only preselect images that also appear in the loaded list.
         */
        private const val ARG_IMAGE_IDS = "image_ids"
        private const val ARG_MULTI_SELECT = "multi_select"

        /**
         * Gap in dp, scaled by screen density in the item decoration; at density 2.0 each side
         * gets 2 px, so neighbouring cells end up 4 px apart.
         */
        private const val SPACE = 1
        private const val SPAN_COUNT = 3

        /**
         * Matched in onActivityResult to recognise the document picker's result.
         */
        private const val REQUEST_PHOTO = 7788
        /**
         * Spinner row positions; TitleAdapter reports exactly these two rows.
         */
        private const val POS_TITLE = 0
        private const val POS_OPEN = 1

        @JvmStatic
        protected fun newInstance(multiSelect: Boolean = true, ids: LongArray = longArrayOf()): ImageGridFragment {
            val fragment = ImageGridFragment()
            fragment.arguments = Bundle().apply {
                putLongArray(ARG_IMAGE_IDS, ids)
                putBoolean(ARG_MULTI_SELECT, multiSelect)
            }
            return fragment
        }
    }

    @Inject
    lateinit var presenter: ImageContract.Presenter<ImageContract.View>

    @Inject
    lateinit var adapter: ImageGridAdapter

    private lateinit var titleAdapter: TitleAdapter
    private var isMultiSelect = false
    private var disposableSelectMedias: Disposable? = null
    private var disposableShowImage: Disposable? = null
    /**
     * A PublishSubject only passes on values emitted after a subscriber attaches, so callers must
     * subscribe before a selection is made; it is completed in onDestroy.
     */
    private val subjectOnSelectMedias = PublishSubject.create<ArrayList<Uri>>()
    /**
     * Read once from the arguments and used only by showImages to preselect.
     */
    private lateinit var selectedThumbId: LongArray
    /**
     * Filled by onActivityResult and cleared every time the picker is opened.
     */
    private val urisFromOS = arrayListOf<Uri>()

    val observableOnSelectMedias: Observable<ArrayList<Uri>>
        get() = subjectOnSelectMedias

    /**
     * These call requireView on each access, so they are only usable between onCreateView and
     * onDestroyView.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val spinner: Spinner get() = requireView().findViewById(R.id.spinner)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to no preselection and single select.
        selectedThumbId = arguments?.getLongArray(ARG_IMAGE_IDS) ?: longArrayOf()
        isMultiSelect = arguments?.getBoolean(ARG_MULTI_SELECT) ?: false
        // Injection has to finish here, before onViewCreated uses presenter and adapter.
        fragmentComponent
                .generateImageMvpViewSubComponentBuilder()
                .build()
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_image_grid, container, false)
        // dialog is null when the fragment is not shown as a dialog; otherwise taps outside do not
        // close it.
        dialog?.setCanceledOnTouchOutside(false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before any presenter call can come back into this view; detached again in
        // onDestroyView.
        presenter.attachView(this)
        initToolbar()
        disposableShowImage = adapter.observableOnShowBigImage.subscribe(
            Consumer {
                showBigImage(it)
            }
        )

        // The selection mode is set before the adapter is given to the RecyclerView.
        adapter.setMultiSelect(isMultiSelect)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            internal var space : Int
            internal var metrics : DisplayMetrics

            init {
                metrics = resources.displayMetrics
                space = (SPACE * metrics.density).toInt()
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(space, space, space, space)
            }
        })

        recyclerView.layoutManager = GridLayoutManager(context, SPAN_COUNT)
    }

    private fun initToolbar() {
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
        initSpinner()
        ensureMenu()
    }

    private fun initSpinner() {
        titleAdapter = TitleAdapter()
        spinner.adapter = titleAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                onSpinnerItemSelected(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    private fun ensureMenu() {
        toolbar.inflateMenu(R.menu.menu_select)
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Any menu click is reported as handled, but only the select item asks the
                // presenter to turn the selected ids into Uris.
                if (item!!.itemId == R.id.select) {
                    presenter.queryUris(getSelectImageIds())
                }
                return true
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Granted permission starts the image query, denial closes the dialog, and a rationale
        // request simply continues without showing an explanation.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        presenter.queryImages()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        dismiss()
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }
                }).check()
    }

    override fun onResume() {
        super.onResume()
        // Deliver images picked through the system document picker
        if (urisFromOS.isNotEmpty()) {
            selectMedias(urisFromOS)
        }
    }

    override fun onDestroyView() {
        // Both subscriptions are disposed so adapter or preview events cannot reach a fragment
        // whose view is gone.
        presenter.detachView()
        disposableShowImage?.dispose()
        disposableShowImage = null
        disposableSelectMedias?.dispose()
        disposableSelectMedias = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Completion signals subscribers that no further selections will come.
        subjectOnSelectMedias.onComplete()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker leaves urisFromOS empty, so onResume delivers nothing.
        if (resultCode != Activity.RESULT_OK)
            return
        if (requestCode == REQUEST_PHOTO) {
            // A single pick arrives as data; a multiple pick comes back as clipData with one item
            // per document.
            val uri = data?.data
            if (uri != null) {
                urisFromOS.add(uri)
            } else {
                if (data != null) {
                    val clipData: ClipData? = data.clipData
                    if (clipData != null) {
                        for (n in 0 until clipData.itemCount) {
                            val item = clipData.getItemAt(n)
                            urisFromOS.add(item.uri)
                        }
                    }
                }
            }
        }
    }

    private fun onSpinnerItemSelected(position: Int) {
        when (position) {
            POS_TITLE -> {
                // do nothing
            }
            POS_OPEN -> {
                urisFromOS.clear()
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                if (isMultiSelect) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_PHOTO)

                // Resetting to the title row lets choosing the open entry again fire
                // onItemSelected, since a Spinner only reports changes.
                view?.findViewById<Spinner>(R.id.spinner)?.setSelection(0)
            }
        }
    }

    override fun showImages(images: List<MediaStoreImage>) {
        adapter.addAll(images)
        // Keeps only preselected ids present in the loaded images; images 1, 2, 3 with arguments 2
        // and 9 select just {2}.
        adapter.setSelectedImageIds(images.map { it.imageId }.intersect(selectedThumbId.toSet()))
        updateTitle()
    }

    override fun selectMedias(uris: ArrayList<Uri>) {
        // The dialog is dismissed before the Uris are emitted to subscribers.
        dismiss()
        subjectOnSelectMedias.onNext(uris)
    }

    override fun selectChange(ids: Set<Long>) {
        adapter.setSelectedImageIds(ids)
        updateTitle()
    }

    private fun showBigImage(image: MediaStoreImage) {
        // The preview gets the current selection, mode and dialog theme so it can continue the
        // same selection.
        val dialogFragment = BigImageFragment.newInstance(image.imageId, getSelectImageIds(), isMultiSelect, theme)
        // A selection made in the preview goes through selectMedias, closing this dialog as well.
        disposableSelectMedias = dialogFragment.observableOnSelectMedias.subscribe(
            Consumer { uris ->
                selectMedias(uris)
            }
        )
        dialogFragment.show(childFragmentManager, "BigImageFragment")
    }

    private fun getSelectImageIds(): LongArray {
        return adapter.getSelectedImageIds().toLongArray()
    }

    private fun updateTitle() {
        // Redraws the title row so it shows the new selected count.
        titleAdapter.notifyDataSetChanged()
    }

    override fun showError(e: Throwable) {

    }

    /**
     * Spinner rows: position 0 shows how many images are selected, position 1 opens the system
     * picker.
     */
    private inner class TitleAdapter : BaseAdapter() {
        var inflater = LayoutInflater.from(context)

        override fun getView(pos: Int, view: View?, parent: ViewGroup): View {
            // A recycled TextView is reused; otherwise the dropdown item layout is inflated.
            val titleView = (view as? TextView)
                    ?: inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false) as TextView

            when (pos) {
                POS_TITLE -> {
                    val selectCount = adapter.getSelectedImageIds().size
                    // The count is read from the adapter each time the row is drawn, so
                    // notifyDataSetChanged is enough to refresh it.
                    titleView.text = String.format(Locale.getDefault(), getString(R.string.num_of_item_selected), selectCount)
                }
                POS_OPEN -> {
                    titleView.setText(R.string.open_image_intent)
                }
            }

            return titleView
        }

        override fun getCount() = 2

        /**
         * Rows carry no data item; getView builds them from the position alone.
         */
        override fun getItem(position: Int) = null

        override fun getItemId(position: Int) = position.toLong()
    }

}
