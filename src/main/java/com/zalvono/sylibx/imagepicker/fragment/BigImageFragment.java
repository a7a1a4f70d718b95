/*
 * Dialog that pages through the images the presenter returns, opening at one chosen image, showing
 * how many are selected and handing the chosen images back as Uris. It is the View of an injected
 * presenter: onViewCreated attaches it, onActivityCreated asks for the images, and the presenter
 * calls back showImages, selectChange and selectMedias. The pager adapter holds the selection; the
 * fragment seeds it from its arguments and reads it back when the select item is tapped. Uris
 * leave through a PublishSubject that completes in onDestroy.
 */
package com.zalvono.sylibx.imagepicker.fragment;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.imagepicker.R;
import com.zalvono.sylibx.imagepicker.adapter.BigImagePagerAdapter;
import com.zalvono.sylibx.imagepicker.contract.ImageContract;
import com.zalvono.sylibx.imagepicker.data.MediaStoreImage;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class BigImageFragment extends BaseDialogFragment implements ImageContract.View {
    private static final String ARG_IMAGE_ID = "image_id";
    private static final String ARG_IMAGE_IDS = "image_ids";
    private static final String ARG_MULTI_SELECT = "multi_select";
    private static final String ARG_THEME = "theme";

    private static final String TAG = "BigImageFragment";
    private long                mInitImageId;
    /**
     * Ids preselected by the caller; only those also present in the loaded image list reach the
     * adapter.
     */
    private long[]              mSelectedImageId;
    private boolean             mMultiSelect;
    private ViewPager           mPager;
    private Toolbar             mToolbar;

    @Inject BigImagePagerAdapter pagerAdapter;
    @Inject ImageContract.Presenter presenter;
    /**
     * A PublishSubject does not replay, so Uris emitted before a caller subscribes are not
     * delivered to it.
     */
    private Subject<ArrayList<Uri>> mSubjectOnSelectMedias = PublishSubject.create();

    /**
     * Packs every option into the arguments Bundle so it survives fragment recreation; theme is a
     * style resource applied in onCreate.
     */
    public static BigImageFragment newInstance(long imageId, long[] selectedImageId, boolean isMultiSelect, @StyleRes int theme) {
        BigImageFragment fragment = new BigImageFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_IMAGE_ID, imageId);
        args.putLongArray(ARG_IMAGE_IDS, selectedImageId);
        args.putBoolean(ARG_MULTI_SELECT, isMultiSelect);
        args.putInt(ARG_THEME, theme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mInitImageId = bundle.getLong(ARG_IMAGE_ID);
        mSelectedImageId = bundle.getLongArray(ARG_IMAGE_IDS);
        mMultiSelect = bundle.getBoolean(ARG_MULTI_SELECT);
        // Comes after super.onCreate, so this theme replaces the one the base class set.
        setStyle(STYLE_NO_TITLE, bundle.getInt(ARG_THEME));
        // Injecting here makes presenter and pagerAdapter available before onViewCreated uses
        // them.
        getFragmentComponent().generateImageMvpViewSubComponentBuilder()
                .build().inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_image, container, false);
        // Touching outside the dialog does not close it; the toolbar navigation button dismisses
        // it explicitly.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached here, before onActivityCreated starts the image query, so the view is attached
        // before results can come back.
        presenter.attachView(this);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        initToolbar();
        pagerAdapter.setMultiSelect(mMultiSelect);
        mPager.setAdapter(pagerAdapter);
    }

    private void initToolbar() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        ensureMenu();
    }

    private void ensureMenu() {
        mToolbar.inflateMenu(R.menu.menu_select);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.select) {
                    // Sends the ids currently selected in the adapter; the presenter answers
                    // through selectMedias.
                    presenter.queryUris(getSelectImageIds());
                }
                return true;
            }
        });
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the presenter is attached and mPager exists by the time
        // showImages is called.
        presenter.queryImages();
    }

    @Override public void onDestroyView() {
        // Detaches from the presenter before the views go; clearing the pager's adapter and the
        // field drops the references to them.
        presenter.detachView();
        if (mPager != null) {
            mPager.setAdapter(null);
            mPager = null;
        }
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        // Completing the subject ends the subscriptions made through getObservableOnSelectMedias,
        // so callers are not left waiting after the dialog is gone.
        mSubjectOnSelectMedias.onComplete();
        super.onDestroy();
    }

    @Override public void showError(Throwable e) {

    }

    /**
     * when queryImages OK, it will call this function.
     */
    @Override public void showImages(List<MediaStoreImage> images) {
        // set big image pager
        pagerAdapter.setImages(images);

        // get now image index in image list
        for (int i = 0 ; i < images.size() ; i++) {
            // Moves the pager to the image the dialog was opened on; if that id is absent the
            // pager keeps its current position.
            if (images.get(i).getImageId() == mInitImageId) {
                mPager.setCurrentItem(i);
                break;
            }
        }

        // check at which images are selected
        List<Long> selectedList = new ArrayList<>();
        // Intersects preselected ids with the loaded ones, e.g. preselected {3, 7} and loaded ids
        // 7, 5 give {7}.
        for (long id : mSelectedImageId) {
            selectedList.add(id);
        }
        Set<Long> set = new HashSet<>(selectedList);
        Set<Long> finalSet = new HashSet<>();
        for (MediaStoreImage model : images) {
            final long id = model.getImageId();
            if (set.contains(id)) {
                finalSet.add(id);
            }
        }

        pagerAdapter.setSelectedImageIds(finalSet);
        updateTitle();
    }

    /**
     * When user press select button, it will select all pre-select images,
     * and dismiss BigImageFragment
     */
    @Override public void selectMedias(ArrayList<Uri> uris) {
        // Dismisses before emitting, so subscribers receive the Uris after the dialog has started
        // closing.
        dismiss();
        mSubjectOnSelectMedias.onNext(uris);
    }

    /**
     * select images by pager adapter to display in pager
     */
    @Override public void selectChange(Set<Long> images) {
        // Replaces the adapter's whole selection with the presenter's set and refreshes the count
        // in the title.
        pagerAdapter.setSelectedImageIds(images);
        updateTitle();
    }

    private long[] getSelectImageIds() {
        Set<Long> selectedImages = pagerAdapter.getSelectedImageIds();
        long[] imageIds = new long[selectedImages.size()];
        int i = 0;
        // The ids follow the set's iteration order, not the pager order.
        for (Long id : selectedImages) {
            imageIds[i++] = id;
        }
        return imageIds;
    }

    private void updateTitle() {
        int selectCount = pagerAdapter.getSelectedImageIds().size();
        String format = getString(R.string.num_of_item_selected);
        // The string resource is a format that takes the selected count as its one argument,
        // formatted in the default locale.
        mToolbar.setTitle(String.format(Locale.getDefault(), format, selectCount));
    }

    /**
     * Subscribe to receive the Uris of the selected images.
     *
     * @return observable that send back Image Uris.
     */
    public Observable<ArrayList<Uri>> getObservableOnSelectMedias() {
        return mSubjectOnSelectMedias;
    }
}
