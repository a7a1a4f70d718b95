package com.zalvono.sylibx.imagepicker.contract;

import android.net.Uri;

import com.zalvono.sylibx.imagepicker.data.MediaStoreImage;
import com.zalvono.sylibx.imagepicker.presenter.IfBasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Pairs the picker view with its presenter. BigImageFragment implements View and calls queryImages
 * and queryUris on the Presenter.
 */
public interface ImageContract {
    interface View{
        void showError(Throwable e);
        void showImages(List<MediaStoreImage> images);
        /*
         * When user select pictures in album, it will send these uris back.
          * */
        void selectMedias(ArrayList<Uri> uris);
        /*
        * when user select pictures in pager, selected pictures will show that.
        * */
        void selectChange(Set<Long> images);
    }

    interface Presenter<View> extends IfBasePresenter<ImageContract.View> {
        void queryImages();
        void queryUris(final long[] imageIds);
    }
}
