/*
 * Loads MediaStore images and image URIs off the main thread and pushes the results to the
 * attached view. Each query type keeps at most one live Rx subscription in the inherited
 * disposables map, keyed by a private constant, so a repeated call cancels the earlier one.
 * Selection changes arrive as EventBus ImageEvents while the presenter is attached.
 */
package com.zalvono.sylibx.imagepicker.presenter

import com.zalvono.sylibx.imagepicker.contract.ImageContract
import com.zalvono.sylibx.imagepicker.data.ImageEvent
import com.zalvono.sylibx.imagepicker.data.MediaDatabaseHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImagePresenter @Inject constructor(private val mediaDatabaseHelper: MediaDatabaseHelper): BasePresenter<ImageContract.View>(),
    ImageContract.Presenter<ImageContract.View> {
    companion object {
        private const val DISPOSABLE_QUERY_IMAGES = "query_images"
        private const val DISPOSABLE_QUERY_URIS = "query_uris"
    }

    override fun queryImages() {
        // Without an attached view there is nowhere to show results, so no query starts.
        if (!isViewAttached) {
            return
        }

        // Dispose and drop an earlier images query so only the latest result reaches the view.
        var disposable: Disposable? = disposables[DISPOSABLE_QUERY_IMAGES]
        if (disposable != null) {
            disposable.dispose()
            disposables.remove(DISPOSABLE_QUERY_IMAGES)
        }

        // defer runs the helper read only at subscription, on the io scheduler; results and errors
        // come back on the main thread and are dropped if the view has detached.
        disposable = Observable.defer(Callable { mediaDatabaseHelper.mediaStoreImages })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            mvpView?.showImages(it)
                        },
                        {
                            mvpView?.showError(it)
                        }
                )
        disposables.put(DISPOSABLE_QUERY_IMAGES, disposable)
    }

    override fun queryUris(ids: LongArray) {
        // Unlike queryImages this has no attached-view check; a prior URI query is still cancelled
        // first.
        var disposable: Disposable? = disposables[DISPOSABLE_QUERY_URIS]
        if (disposable != null) {
            disposable.dispose()
            disposables.remove(DISPOSABLE_QUERY_URIS)
        }
        disposable = Observable.defer(Callable { mediaDatabaseHelper.getMediaStoreImageUris(ids.toList()) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            mvpView?.selectMedias(it)
                        },
                        {
                            mvpView?.showError(it)
                        }
                )
        disposables.put(DISPOSABLE_QUERY_URIS, disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageEvent(event: ImageEvent) {
        // Only the update_select action is handled, forwarding the selected ids; other actions are
        // ignored.
        when (event.action()) {
            "update_select" -> mvpView?.selectChange(event.selectedIds())
        }
    }
}
