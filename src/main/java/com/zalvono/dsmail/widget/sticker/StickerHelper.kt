/*
 * Drives a sticker picker panel. A StickerLoader's results flow through the LoaderManager
 * callbacks into a BehaviorSubject, which feeds the category pages of StickerPageAdapter and
 * toggles the dog tab's visibility. A nested ViewBinding wraps the picker binding and wires the
 * category tabs, the delete icon and the ViewPager2 so tabs and pages stay in sync. Once
 * onAttachToActivity registers a global layout listener, each layout pass hides the panel when the
 * keyboard opens and publishes visibility changes through observableOnShow. show asks the host to
 * close the keyboard before revealing the panel. onDetachFromActivity removes the listener and
 * drops the binding, after which show and hide do nothing.
 */
package com.zalvono.dsmail.widget.sticker

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.viewpager2.widget.ViewPager2

import com.zalvono.dsmail.databinding.StickerPickerBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.model.attachment.data.Sticker
import com.zalvono.dsmail.model.loader.StickerLoader
import com.zalvono.dsmail.util.WidgetUtil

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A StickerHelper is for wrapping the sticker view and provide relative logics
 */
class StickerHelper(
    private val mContext: Context,
    _stickerPickerBinding: StickerPickerBinding?,
    private val mCallback: Callback,
) {
    /**
     * Set only between onAttachToActivity and onDetachFromActivity; the layout listener checks the
     * keyboard state against it.
     */
    private var mRootView: View? = null
    /**
     * Holds the latest loaded list and replays it to new subscribers, so pages created later still
     * receive content.
     */
    private val _observableAllStickerList: BehaviorSubject<List<Sticker>> =
        BehaviorSubject.create()
    val observableOnAllStickerList: Observable<List<Sticker>>
        get() = _observableAllStickerList

    // 4 is the dog category
    private val mObservableDogCategoryExist: Observable<Boolean> = observableOnAllStickerList
        .map { stickerList -> stickerList.any { it.category == Sticker.STICKER_CATEGORY__DOG } }
    private val mViewBinding: ViewBinding =
        ViewBinding(_stickerPickerBinding, object : ViewBinding.Callback {
            override fun switchToKeyboard() {
                mCallback.setKeyboardShow(true)
            }

            override fun triggerDelete() {
                mCallback.triggerDelete()
            }
        })

    /**
     * Runs on every layout of the root view, and it is the only place where show-state changes are
     * published.
     */
    private val mOnGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            private var mIsKeyboardOpen: Boolean = false

            override fun onGlobalLayout() {
                checkKeyboardOpen()
                checkStickerViewShow()
            }

            private fun checkKeyboardOpen() {
                val isKeyboardOpen = WidgetUtil.calculateIsKeyboardOpen(mRootView)
                // Hides the panel only when the keyboard goes from closed to open, so the panel
                // can stay open while the keyboard remains shut.
                if (!mIsKeyboardOpen && isKeyboardOpen) {
                    hide()
                }
                mIsKeyboardOpen = isKeyboardOpen
            }

            private fun checkStickerViewShow() {
                if (!mViewBinding.viewExist) {
                    return
                }

                val visibility = mStickerView.visibility
                // The view's tag stores the last published visibility, so repeated layouts with
                // unchanged visibility emit nothing.
                if (mStickerView.tag == visibility) {
                    return
                }
                mStickerView.tag = visibility

                mSubjectOnShow.onNext(mStickerView.visibility == View.VISIBLE)
            }
        }

    private val mSubjectOnShow: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(false)
    val observableOnShow: Observable<Boolean>
        get() = mSubjectOnShow

    private val mStickerView: View
        get() = mViewBinding.stickerPickerView

    private val mLoaderCallbacksSticker: LoaderManager.LoaderCallbacks<List<Sticker>> =
        object : LoaderManager.LoaderCallbacks<List<Sticker>> {
            override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<List<Sticker>> {
                return StickerLoader(mContext)
            }

            override fun onLoadFinished(
                loader: Loader<List<Sticker>>,
                stickerList: List<Sticker>,
            ) {
                swapContent(stickerList)
            }

            override fun onLoaderReset(loader: Loader<List<Sticker>>) {
                swapContent(emptyList())
            }
        }

    val loaderCallback: LoaderManager.LoaderCallbacks<List<Sticker>>
        get() = mLoaderCallbacksSticker

    private fun swapContent(stickerList: List<Sticker>) {
        _observableAllStickerList.onNext(stickerList)
    }

    /**
     * Reflects the last value published on layout, so right after show() this can still be false
     * until the next layout pass.
     */
    fun isAlreadyShowing(): Boolean {
        return mSubjectOnShow.value == true && mViewBinding.viewExist
    }

    /**
     * Closes the keyboard first; if the keyboard opens later, the layout listener hides the panel
     * again.
     */
    fun show() {
        mCallback.setKeyboardShow(false)
        if (mViewBinding.viewExist) {
            mStickerView.visibility = View.VISIBLE
        }
    }

    fun hide() {
        if (mViewBinding.viewExist) {
            mStickerView.visibility = View.GONE
        }
    }

    fun onAttachToActivity(rootView: View) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
        mRootView = rootView
    }

    fun onDetachFromActivity() {
        mRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        mRootView = null
        // After release, viewExist is false, so show, hide and the dog-tab subscriber all skip the
        // view.
        mViewBinding.release()
    }

    interface Callback : IfOnStickerClickerListener {
        fun setKeyboardShow(show: Boolean)
        fun triggerDelete()
    }

    /**
     * Wraps a nullable picker binding. Every view accessor goes through checkNotNull, so it throws
     * IllegalStateException after release has run or if the wrapper was constructed with null.
     */
    private class ViewBinding(
        private var _stickerPickerBinding: StickerPickerBinding?,
        private val callback: Callback,
    ) {
        interface Callback {
            fun switchToKeyboard()
            fun triggerDelete()
        }

        /**
         * This runs at construction and reads views, so the binding passed in must be non-null
         * here.
         */
        init {
            setupCategoryOnClick(stickerChoiceEmotion, Sticker.STICKER_CATEGORY__VIRTUAL__EMOTION)
            setupCategoryOnClick(stickerChoiceMale, Sticker.STICKER_CATEGORY__MALE)
            setupCategoryOnClick(stickerChoiceFemale, Sticker.STICKER_CATEGORY__FEMALE)
            setupCategoryOnClick(stickerChoiceDog, Sticker.STICKER_CATEGORY__DOG)
            deleteIcon.setOnClickListener {
                callback.triggerDelete()
            }
            stickerViewPager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Keeps the tabs in step with swiping: the page index maps back to its
                    // category through CATEGORY_LIST.
                    setActivated(StickerPageAdapter.CATEGORY_LIST[position])
                }
            })
        }

        private fun getStickerPickerBinding(): StickerPickerBinding {
            return checkNotNull(_stickerPickerBinding)
        }

        private fun setupCategoryOnClick(view: View, category: Int) {
            view.setOnClickListener {
                // Clicking the tab that is already active does nothing.
                if (!view.isActivated) {
                    setCurrentCategory(category)
                }
            }
        }

        private fun setCurrentCategory(category: Int) {
            // The page index is the category's position in CATEGORY_LIST; for example, MALE sits
            // at index 1.
            val indexCategory = StickerPageAdapter.CATEGORY_LIST.indexOf(category)
            stickerViewPager.currentItem = indexCategory
            setActivated(category)
        }

        val viewExist: Boolean
            get() = _stickerPickerBinding != null
        val stickerPickerView: View
            get() = getStickerPickerBinding().root
        private val stickerViewPager: ViewPager2
            get() = getStickerPickerBinding().vpSticker
        private val stickerChoiceEmotion: View
            get() = getStickerPickerBinding().stickerChoiceEmotion
        private val stickerChoiceMale: View
            get() = getStickerPickerBinding().stickerChoiceMale
        private val stickerChoiceFemale: View
            get() = getStickerPickerBinding().stickerChoiceFemale
        /**
         * This tab is not private, unlike the other tabs, because the outer init toggles its
         * visibility.
         */
        val stickerChoiceDog: View
            get() = getStickerPickerBinding().stickerChoiceDog
        private val deleteIcon: View
            get() = getStickerPickerBinding().deleteIcon

        fun setupAdapter(stickerPageAdapter: StickerPageAdapter) {
            stickerViewPager.adapter = stickerPageAdapter
        }

        private fun setActivated(category: Int) {
            // The emotion tab is matched through Sticker.isEmotionSticker, while the other three
            // match only on exact category equality.
            stickerChoiceEmotion.isActivated = Sticker.isEmotionSticker(category)
            stickerChoiceMale.isActivated = category == Sticker.STICKER_CATEGORY__MALE
            stickerChoiceFemale.isActivated = category == Sticker.STICKER_CATEGORY__FEMALE
            stickerChoiceDog.isActivated = category == Sticker.STICKER_CATEGORY__DOG
        }

        fun release() {
            _stickerPickerBinding = null
        }
    }

    init {
        mViewBinding.setupAdapter(StickerPageAdapter(observableOnAllStickerList, mCallback))
        // The subject starts empty, so the dog tab keeps its layout visibility until the first
        // list arrives. After that it shows only if some sticker is in the dog category.
        mObservableDogCategoryExist
            .subscribe { exist ->
                if (mViewBinding.viewExist) {
                    mViewBinding.stickerChoiceDog.setVisibleOrGone(exist)
                }
            }
    }
}
