/*
 * Shows the device's images in a dialog grid and hands the chosen image URIs to subscribers of an
 * observable. onCreate reads the preselection and multi-select flag from the arguments and injects
 * the presenter, grid adapter and context; onViewCreated attaches the presenter and builds the
 * toolbar, spinner and three-column grid; onActivityCreated then asks for storage read permission
 * and, once granted, has the presenter query images, which arrive in showImages. The toolbar's
 * select item passes the selected ids to the presenter's queryUris. The spinner's open entry
 * launches the system document picker, whose URIs are kept in mUrisFromOS and emitted on the next
 * onResume. selectMedias dismisses the dialog and pushes a list, and onDestroy completes the
 * stream.
 */
package com.zalvono.sylib.imagepicker.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalvono.imagepicker.R;
import com.zalvono.sylib.imagepicker.adapter.ImageGridAdapter;
import com.zalvono.sylib.imagepicker.contract.ImageContract;
import com.zalvono.sylib.imagepicker.data.MediaStoreImage;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

/**
 * Dialog fragment for showing medias from MediaStore.
 * <p/>
 * Use newInstance to get an instance and getObservableOnSelectMedias to get an observable of the chosen medias.
 */
public class ImageGridFragment extends BaseDialogFragment implements ImageContract.View {
    private static final String TAG = ImageGridFragment.class.getSimpleName();
    private static final String ARG_IMAGE_IDS = "image_ids";
    private static final String ARG_MULTI_SELECT = "multi_select";
    /**
     * Request code that lets onActivityResult recognise the document picker's result.
     */
    private static final int REQUEST_PHOTO = 7788;
    private static final int SPAN_COUNT = 3;
    /**
     * Gap in dp around each cell, turned into pixels from the display density when the decoration
     * is built.
     */
    private static final int SPACE = 1;

    @Inject
    ImageContract.Presenter mPresenter;
    @Inject
    ImageGridAdapter mAdapter;
    @Inject
    Context mContext;

    /**
     * Image ids to preselect, taken from the arguments and matched against the loaded images in
     * showImages.
     */
    private long[] mSelectedThumbId;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private Spinner mSpinner;
    private TitleAdapter mTitleAdapter;
    private boolean mMultiSelect;
    /**
     * A PublishSubject only delivers to subscribers present at emission, so callers must subscribe
     * before the user picks anything.
     */
    private Subject<ArrayList<Uri>> mSubjectOnSelectMedias = PublishSubject.create();
    /**
     * URIs returned by the document picker, held until onResume emits them; cleared each time the
     * picker is opened.
     */
    private ArrayList<Uri> mUrisFromOS = new ArrayList<>();

    protected static ImageGridFragment newInstance() {
        // Defaults to multi-select with nothing preselected.
        return newInstance(true);
    }

    protected static ImageGridFragment newInstance(boolean multiSelect) {
        return newInstance(new long[0], multiSelect);
    }

    /**
     * Creates the dialog with the given images preselected.
     *
     * @param thumbIds The ids of the images to preselect.
     * @return selectMediasDialogFragment
     */
    protected static ImageGridFragment newInstance(long[] thumbIds, boolean multiSelect) {
        // Arguments go in a bundle so the values are still there when the system recreates the
        // fragment through its no-argument constructor.
        ImageGridFragment selectMediasDialogFragment = new ImageGridFragment();
        Bundle bundle = new Bundle();
        bundle.putLongArray(ARG_IMAGE_IDS, thumbIds);
        bundle.putBoolean(ARG_MULTI_SELECT, multiSelect);
        selectMediasDialogFragment.setArguments(bundle);
        return selectMediasDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            mSelectedThumbId = extras.getLongArray(ARG_IMAGE_IDS);
            mMultiSelect = extras.getBoolean(ARG_MULTI_SELECT);
        }
        // Fills mPresenter, mAdapter and mContext; every later callback relies on them, so this
        // must run before the view is built.
        getFragmentComponent()
            .generateImageMvpViewSubComponentBuilder()
            .build()
            .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_grid, container, false);
        // Taps outside do not close the dialog; it closes through the navigation icon, a
        // permission denial or a selection.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached before onActivityCreated can trigger queryImages, so results have a view to
        // reach.
        mPresenter.attachView(this);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSpinner = (Spinner) view.findViewById(R.id.spinner);
        initToolbar();

        // A preview request from the adapter opens the full-size image dialog.
        mAdapter.getObservableOnShowBigImage()
            .subscribe(new Consumer<MediaStoreImage>() {
                @Override
                public void accept(MediaStoreImage image) throws Exception {
                    showBigImage(image);
                }
            });

        mAdapter.setMultiSelect(mMultiSelect);
        mRecyclerView.setAdapter(mAdapter);
        // Every cell gets the same inset on all four sides, so neighbouring cells are two insets
        // apart; at density 2.0 the inset is 2 px and the gap 4 px.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int space = (int) (SPACE * metrics.density);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.set(space, space, space, space);
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
    }

    private void initToolbar() {
        // The navigation icon closes the dialog without emitting anything.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        initSpinner();
        ensureMenu();
    }

    private void initSpinner() {
        mTitleAdapter = new TitleAdapter();
        mSpinner.setAdapter(mTitleAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                onSpinnerItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void ensureMenu() {
        mToolbar.inflateMenu(R.menu.menu_select);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the select item asks the presenter for URIs of the current selection; every
                // click is reported as handled.
                if (item.getItemId() == R.id.select) {
                    mPresenter.queryUris(getSelectImageIds());
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the presenter is already attached when queryImages fires; a
        // denial closes the dialog.
        Dexter.withActivity(getActivity())
            .withPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    mPresenter.queryImages();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    dismiss();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                               PermissionToken token) {
                    // No rationale is shown; the request simply goes on.
                    token.continuePermissionRequest();
                }
            })
            .check();
    }

    @Override
    public void onResume() {
        super.onResume();
        // URIs gathered in onActivityResult are emitted here, once the fragment is resumed again.
        if (!mUrisFromOS.isEmpty()) {
            this.selectMedias(mUrisFromOS);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the view goes away, as the presenter holds this fragment as its view.
        mPresenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Completing tells subscribers no more selections will come.
        mSubjectOnSelectMedias.onComplete();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A cancelled picker leaves mUrisFromOS empty, so onResume emits nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO:
                // A single pick comes back as getData; a multiple pick comes back as ClipData, so
                // choosing three images appends three URIs.
                if (result.getData() != null) {
                    mUrisFromOS.add(result.getData());
                } else if (result.getClipData() != null) {
                    ClipData clipData = result.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        mUrisFromOS.add(item.getUri());
                    }
                }
                break;
        }
    }

    private void onSpinnerItemSelected(int pos) {
        switch (pos) {
            case TitleAdapter.POS_TITLE:
                break;
            case TitleAdapter.POS_OPEN:
                // Clearing here keeps URIs from an earlier pick from being emitted again.
                mUrisFromOS.clear();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                if (mMultiSelect) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PHOTO);
                // set spinner back
                mSpinner.setSelection(TitleAdapter.POS_TITLE);
                break;
        }
    }

    /**
     * Emits one list of URIs per finished selection and completes when the fragment is destroyed.
     */
    public Observable<ArrayList<Uri>> getObservableOnSelectMedias() {
        return mSubjectOnSelectMedias;
    }

    @Override
    public void showImages(List<MediaStoreImage> medias) {
        // Preselection keeps only ids present in the loaded list: preselected {5, 9} with loaded
        // images 5 and 7 selects {5}.
        mAdapter.addAll(medias);
        List<Long> selectThumbIdList = new ArrayList<>();
        for (long id : mSelectedThumbId) {
            selectThumbIdList.add(id);
        }
        Set<Long> toSelectImageThumbIds = new HashSet<>(selectThumbIdList);
        Set<Long> selectImageIds = new HashSet<>();
        for (MediaStoreImage media : medias) {
            long selectImageId = media.getImageId();
            if (toSelectImageThumbIds.contains(selectImageId)) {
                selectImageIds.add(selectImageId);
            }
        }

        mAdapter.setSelectedImageIds(selectImageIds);
        updateTitle();
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    public void selectMedias(ArrayList<Uri> uris) {
        // Dismisses first, then pushes the URIs to subscribers.
        dismiss();
        mSubjectOnSelectMedias.onNext(uris);
    }

    @Override
    public void selectChange(Set<Long> imageIds) {
        // Replaces the adapter's selection and redraws the spinner title so the count matches.
        mAdapter.setSelectedImageIds(imageIds);
        updateTitle();
    }

    private void showBigImage(MediaStoreImage image) {
        // The preview dialog gets the current selection, mode and this dialog's theme; a selection
        // made there is forwarded through selectMedias, which also closes this dialog.
        BigImageFragment fragment = BigImageFragment.newInstance(image.getImageId(), getSelectImageIds(), mMultiSelect, getTheme());
        fragment.getObservableOnSelectMedias()
            .subscribe(new Consumer<ArrayList<Uri>>() {
                @Override
                public void accept(ArrayList<Uri> uris) throws Exception {
                    selectMedias(uris);
                }
            });
        fragment.show(getChildFragmentManager(), BigImageFragment.class.getSimpleName());
    }

    private long[] getSelectImageIds() {
        // Copies the adapter's selected id set into an array in the set's iteration order; an
        // empty set gives an empty array.
        Set<Long> idSet = mAdapter.getSelectedImageIds();
        long[] selectImageIds = new long[idSet.size()];
        int index = 0;
        for (long imageId : idSet) {
            selectImageIds[index] = imageId;
            index++;
        }
        return selectImageIds;
    }

    private void updateTitle() {
        // Redrawing the spinner rows recomputes the selected count shown in the title row.
        mTitleAdapter.notifyDataSetChanged();
    }

    /**
     * Spinner source with two fixed rows: row 0 shows the selected count as the toolbar title, row
     * 1 opens the system picker.
     */
    private class TitleAdapter extends BaseAdapter {

        public static final int POS_TITLE = 0;
        public static final int POS_OPEN = 1;

        LayoutInflater mInflater;

        public TitleAdapter() {
            mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int i) {
            // No item objects exist; callers work with positions only.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View reusableView, ViewGroup viewGroup) {
            TextView v;
            // A recycled row is reused as-is and only its text is replaced.
            if (reusableView == null) {
                v = (TextView) mInflater.
                    inflate(R.layout.support_simple_spinner_dropdown_item,
                        viewGroup, false);
            } else {
                v = (TextView) reusableView;
            }

            switch (i) {
                case POS_TITLE:
                    // Counted at draw time, so with three images selected the title string is
                    // formatted with 3.
                    int number = mAdapter.getSelectedImageIds().size();
                    String text = String.format(
                        Locale.getDefault(),
                        ImageGridFragment.this.getString(R.string.num_of_item_selected), number);
                    v.setText(text);
                    break;
                case POS_OPEN:
                    v.setText(R.string.open_image_intent);
                    break;
            }
            return v;
        }
    }
}
