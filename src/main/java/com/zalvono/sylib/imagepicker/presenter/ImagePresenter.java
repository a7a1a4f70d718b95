/*
 * Loads media images and their Uris off the main thread for an ImageContract.View and delivers the
 * results back on the main thread. Each query keeps at most one live subscription under its own
 * key in mDisposables. A new call disposes the previous subscription first, so an unfinished
 * earlier query never reaches the view. Results and errors are dropped if the view has detached by
 * the time they arrive. The presenter also receives ImageEvents from EventBus, registered in
 * attachView, and forwards selection updates to the view.
 */
package com.zalvono.sylib.imagepicker.presenter;

import android.net.Uri;

import com.zalvono.sylib.imagepicker.contract.ImageContract;
import com.zalvono.sylib.imagepicker.data.ImageEvent;
import com.zalvono.sylib.imagepicker.data.MediaDatabaseHelper;
import com.zalvono.sylib.imagepicker.data.MediaStoreImage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImagePresenter extends BasePresenter<ImageContract.View> implements ImageContract.Presenter<ImageContract.View> {
    private static final String TAG = ImagePresenter.class.getSimpleName();
    private static final String DISPOSABLE_QUERY_IMAGES = "query_images";
    private static final String DISPOSABLE_QUERY_URIS = "query_uris";

    private final MediaDatabaseHelper mMediaDatabaseHelper;

    @Inject
    ImagePresenter(MediaDatabaseHelper mediaDatabaseHelper){
        mMediaDatabaseHelper = mediaDatabaseHelper;
    }

    @Override
    public void queryImages() {
        // Returns without querying when no view is attached, so no query starts before attachView
        // or after detachView.
        if(!isViewAttached()) {
            return;
        }
        // Disposes any earlier subscription before starting a new one, so only the latest result
        // is delivered. If two calls overlap and the first has not finished, only the second
        // reaches showImages.
        Disposable disposable = mDisposables.get(DISPOSABLE_QUERY_IMAGES);
        if(disposable != null) {
            disposable.dispose();
            mDisposables.remove(DISPOSABLE_QUERY_IMAGES);
        }
        // defer runs getMediaStoreImages at subscription time on the io scheduler, rather than on
        // the calling thread while the chain is being built.
        disposable = Observable.defer(new Callable<ObservableSource<List<MediaStoreImage>>>() {
            @Override
            public ObservableSource<List<MediaStoreImage>> call() throws Exception {
                return mMediaDatabaseHelper.getMediaStoreImages();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<MediaStoreImage>>() {
            @Override
            public void accept(List<MediaStoreImage> mediaStoreImages) throws Exception {
                // Checks again here because the view may detach while the query runs on the
                // background thread.
                if(isViewAttached()) {
                    getMvpView().showImages(mediaStoreImages);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mDisposables.put(DISPOSABLE_QUERY_IMAGES, disposable);
    }

    @Override
    public void queryUris(long[] ids) {
        Disposable disposable = mDisposables.get(DISPOSABLE_QUERY_URIS);
        if(disposable != null) {
            disposable.dispose();
            mDisposables.remove(DISPOSABLE_QUERY_URIS);
        }
        disposable = Observable.defer(() -> {
            // Copies the primitive long[] into a List<Long> because getMediaStoreImageUris takes a
            // list. An empty array gives an empty list.
            List<Long> idList = new ArrayList<>();
            for(long id : ids) {
                idList.add(id);
            }
            return mMediaDatabaseHelper.getMediaStoreImageUris(idList);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ArrayList<Uri>>() {
            @Override
            public void accept(ArrayList<Uri> uris) throws Exception {
                if(isViewAttached()) {
                    getMvpView().selectMedias(uris);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });
        mDisposables.put(DISPOSABLE_QUERY_URIS, disposable);
    }

    /**
     * EventBus delivers this on the main thread. Only the "update_select" action is handled; any
     * other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageEvent(ImageEvent event) {
        String action = event.action();
        switch(action) {
            case "update_select":
                if(isViewAttached()) {
                    getMvpView().selectChange(event.selectedIds());
                }
                break;
            default:
                break;
        }
    }
}
