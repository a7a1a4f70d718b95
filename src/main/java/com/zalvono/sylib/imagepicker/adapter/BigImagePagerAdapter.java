/*
 * Feeds a ViewPager with one full-size page per image, each a zoomable photo loaded through Glide
 * plus a check toggle. The adapter holds the image list and the set of selected image ids.
 * setImages and setSelectedImageIds replace them and redraw the pager. Tapping a page's check
 * toggle changes the selection by the single- or multi-select rule, redraws the pages and posts
 * the new id set on the default EventBus.
 */
package com.zalvono.sylib.imagepicker.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.zalvono.imagepicker.R;
import com.zalvono.sylib.imagepicker.data.ImageEvent;
import com.zalvono.sylib.imagepicker.data.MediaStoreImage;
import com.zalvono.sylib.imagepicker.widget.ToggleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoView;

public class BigImagePagerAdapter extends PagerAdapter {

    private static final String TAG = BigImagePagerAdapter.class.getSimpleName();

    /**
     * Bound to the fragment given at construction, so Glide loads follow that fragment's
     * lifecycle.
     */
    private RequestManager mRequestManager;
    private List<MediaStoreImage> mMediaStoreImages;
    /**
     * Filled only by copying and never replaced, and getSelectedImages hands out this same set, so
     * changes made through it show here.
     */
    private Set<Long> mSelectedImageIds;
    private RequestOptions mRequestOptions;
    private boolean mMultiSelect;

    @Inject
    public BigImagePagerAdapter(Fragment fragment) {
        mRequestManager = Glide.with(fragment);
        mRequestOptions = new RequestOptions().fitCenter();
        mMediaStoreImages = new ArrayList<>();
        mSelectedImageIds = new HashSet<>();
    }

    public void setMultiSelect(boolean multiSelect) {
        this.mMultiSelect = multiSelect;
    }

    /**
     * Copies into the held list rather than keeping the caller's list, and an empty list leaves
     * zero pages.
     */
    public void setImages(List<MediaStoreImage> mediaStoreImages) {
        mMediaStoreImages.clear();
        mMediaStoreImages.addAll(mediaStoreImages);
        notifyDataSetChanged();
    }

    public void setSelectedImageIds(Set<Long> selectedImageIds) {
        // Set.equals compares contents, so passing an equal set skips the clear and the page
        // rebuild.
        if (!mSelectedImageIds.equals(selectedImageIds)) {
            mSelectedImageIds.clear();
            mSelectedImageIds.addAll(selectedImageIds);
            notifyDataSetChanged();
        }
    }

    public Set<Long> getSelectedImages() {
        return mSelectedImageIds;
    }

    @Override
    public int getCount() {
        return mMediaStoreImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every live page on
        // notifyDataSetChanged, which is how check marks and new images reach pages already on
        // screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Inflated with attachToRoot false and added by hand below, so destroyItem removes exactly
        // this view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_image, viewGroup, false);
        final MediaStoreImage image = mMediaStoreImages.get(position);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
        ToggleImageView checkView = (ToggleImageView) view.findViewById(R.id.check);
        mRequestManager.load(image.getImageUrl())
                .apply(mRequestOptions)
                .into(photoView);
        // Check state is read only here, so later selection changes show only once the page is
        // rebuilt.
        checkView.setChecked(mSelectedImageIds.contains(image.getImageId()));
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckImageClick(image.getImageId());
            }
        });
        // The view itself is the page key that isViewFromObject matches by identity.
        viewGroup.addView(view);
        return view;
    }

    /**
     * Multi-select toggles just the tapped id. Single-select empties the set and adds the id only
     * if it was not already there: with {4} selected, tapping 7 gives {7} and tapping 4 gives {}.
     */
    private void onCheckImageClick(long selectedImageId) {
        if (mMultiSelect) {
            if (mSelectedImageIds.contains(selectedImageId)) {
                mSelectedImageIds.remove(selectedImageId);
            } else {
                mSelectedImageIds.add(selectedImageId);
            }
        } else {
            if (mSelectedImageIds.contains(selectedImageId)) {
                mSelectedImageIds.clear();
            } else {
                mSelectedImageIds.clear();
                mSelectedImageIds.add(selectedImageId);
            }
        }
        notifyDataSetChanged();
        // The live set is posted, not a copy.
        EventBus.getDefault().post(ImageEvent.updateSelect(mSelectedImageIds));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
