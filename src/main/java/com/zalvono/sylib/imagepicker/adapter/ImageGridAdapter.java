/*
 * Shows images in a RecyclerView grid, each cell a Glide thumbnail with a check toggle, and keeps
 * the image list and the set of selected ids. Items arrive through addAll on the main thread and
 * are wiped by clear. A counter makes batches still queued at a clear get dropped. Toggling a
 * check updates the set, refreshes only the affected cells through payload binds or a DiffUtil
 * pass, and posts the set on the default EventBus. Tapping a thumbnail emits its image on a
 * subject that completes when the adapter leaves its RecyclerView.
 */
package com.zalvono.sylib.imagepicker.adapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvono.imagepicker.R;
import com.zalvono.sylib.imagepicker.data.ImageEvent;
import com.zalvono.sylib.imagepicker.data.MediaDatabaseHelper;
import com.zalvono.sylib.imagepicker.data.MediaStoreImage;
import com.zalvono.sylib.imagepicker.util.ImageDiffCallback;
import com.zalvono.sylib.imagepicker.widget.ToggleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    private static final String TAG = ImageGridAdapter.class.getSimpleName();

    /**
     * Set by injection after construction; loadBigImage needs it before any cell binds.
     */
    @Inject Fragment mFragment;
    @Inject MediaDatabaseHelper mMediaDatabaseHelper;
    private List<MediaStoreImage> mMediaStoreImages;
    private Set<Long> mSelectedImageIds;
    /**
     * A PublishSubject, so subscribers see only thumbnail taps made after they subscribe.
     */
    private Subject<MediaStoreImage> mSubjectOnShowBigImage = PublishSubject.create();
    private boolean mMultiSelect;
    /**
     * Raised by each clear; addAll captures it to recognise batches that were queued before a
     * clear.
     */
    private int mClearCount;

    @Inject
    public ImageGridAdapter() {
        mMediaStoreImages = new ArrayList<>();
        mSelectedImageIds = new HashSet<>();
    }

    public void setMultiSelect(boolean multiSelect) {
        this.mMultiSelect = multiSelect;
    }

    public void clear() {
        mClearCount++;
        mMediaStoreImages.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the new items to the current ones on the main thread. Example: 3 items plus 2 new
     * gives 5. The append is delivered through the main-thread scheduler, so getItemCount may not
     * show the additions right after this returns. A clear before delivery drops the additions.
     */
    public void addAll(Collection<MediaStoreImage> collection) {
        final int clearCount = mClearCount;
        // With no subscribeOn, the collection is walked and listed on the calling thread during
        // subscribe, and only delivery waits for the main thread. An empty collection still
        // delivers an empty list and a redraw.
        Observable
                .fromIterable(collection)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MediaStoreImage>>() {
                    @Override
                    public void accept(List<MediaStoreImage> mediaStoreImages) throws Exception {
                        // Example: addAll captures 2, then clear raises mClearCount to 3 before
                        // delivery; 2 differs from 3, so the batch is discarded.
                        if (clearCount != mClearCount) {
                            return;
                        }
                        mMediaStoreImages.addAll(mediaStoreImages);
                        ImageGridAdapter.this.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mMediaStoreImages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaStoreImage image = mMediaStoreImages.get(position);
        holder.checkImageView.setChecked(mSelectedImageIds.contains(image.getImageId()));
        loadBigImage(image, holder.thumbView);
    }

    private void loadBigImage(MediaStoreImage image, ImageView thumbView) {
        // Skip loading once the fragment is no longer added.
        if (!mFragment.isAdded()) {
            return;
        }
        // dontAnimate turns off Glide's transition, so rebound cells swap images without a fade.
        RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .dontAnimate();
        Glide.with(mFragment)
                .load(image.getImageUrl())
                .apply(requestOptions)
                .into(thumbView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload means only the check state changed, so the check mark is refreshed
        // and the thumbnail is not reloaded. Empty payloads fall through to the full bind.
        if (payloads == null || payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        MediaStoreImage image = mMediaStoreImages.get(position);
        holder.checkImageView.setChecked(mSelectedImageIds.contains(image.getImageId()));
    }

    public Set<Long> getSelectedImageIds() {
        return mSelectedImageIds;
    }

    /* Select a image from outside, image grid panel need to update. */
    public void setSelectedImageIds(Set<Long> newSelectedImageIds) {
        // Only ids whose selection flips need redrawing: old {1,2} and new {2,3} give {1,3}. An
        // equal set gives an empty difference and nothing changes.
        Set<Long> difference = computeSymmetricDiffSet(newSelectedImageIds, mSelectedImageIds);
        if (difference.size() > 0) {
            // Copies the contents, so the caller's set is not held.
            mSelectedImageIds.clear();
            mSelectedImageIds.addAll(newSelectedImageIds);
            applyDiff(difference);
        }
    }

    /**
     * Collects the elements found in exactly one of the two sets. Each pass keeps what the other
     * set lacks.
     */
    private static <E> Set<E> computeSymmetricDiffSet(Set<? extends E> firstSet, Set<? extends E> secondSet){
        Iterator<? extends E> firstSetIterator = firstSet.iterator();
        Iterator<? extends E> secondSetIterator = secondSet.iterator();

        Set<E> diffSet = new HashSet<>();

        while (firstSetIterator.hasNext()) {
            E element = firstSetIterator.next();
            if (!secondSet.contains(element)) {
                diffSet.add(element);
            }
        }

        while (secondSetIterator.hasNext()) {
            E element = secondSetIterator.next();
            if (!firstSet.contains(element)) {
                diffSet.add(element);
            }
        }

        return diffSet;
    }

    private void applyDiff(Set<Long> diffSet) {
        // Hands the current list and the ids to refresh to ImageDiffCallback, then sends the
        // updates DiffUtil computes to this adapter, all on the calling thread.
        ImageDiffCallback imageDiffCallback = new ImageDiffCallback(mMediaStoreImages, diffSet);
        DiffUtil.calculateDiff(imageDiffCallback).dispatchUpdatesTo(this);
    }

    public Observable<MediaStoreImage> getObservableOnShowBigImage() {
        return mSubjectOnShowBigImage;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Subscribers get onComplete, and a completed PublishSubject ignores later onNext, so taps
        // after this emit nothing even if the adapter is attached again.
        mSubjectOnShowBigImage.onComplete();
    }

    /**
     * Listeners are set once per holder and read the adapter position on each tap, so a recycled
     * holder acts on the item it currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ToggleImageView checkImageView;
        ImageView thumbView;

        public ViewHolder(View itemView) {
            super(itemView);
            checkImageView = (ToggleImageView) itemView.findViewById(R.id.check);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            checkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageCheck();
                }
            });

            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick();
                }
            });
        }

        private void onImageCheck() {
            int position = getAdapterPosition();
            // A holder with no adapter position, for example one being removed, ignores the tap.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            MediaStoreImage mediaStoreImage = mMediaStoreImages.get(position);
            long selectedImageId = mediaStoreImage.getImageId();

            if (mMultiSelect) {
                if (mSelectedImageIds.contains(selectedImageId)) {
                    mSelectedImageIds.remove(selectedImageId);
                } else {
                    mSelectedImageIds.add(selectedImageId);
                }
                // Passing a payload routes the rebind to the payload overload, which refreshes
                // only the check mark; the position itself serves as that payload.
                notifyItemChanged(position, position);
            } else {
                // Starts from the old selection so that the cell losing its mark is also
                // refreshed. With {4} selected, tapping 7 refreshes 4 and 7 and leaves {7};
                // tapping 4 refreshes just 4 and leaves {}.
                Set<Long> needChangedImageIds = new HashSet<>(mSelectedImageIds);
                if (mSelectedImageIds.contains(selectedImageId)) {
                    mSelectedImageIds.clear();
                } else {
                    mSelectedImageIds.clear();
                    mSelectedImageIds.add(selectedImageId);
                    needChangedImageIds.add(selectedImageId);
                }
                applyDiff(needChangedImageIds);
            }
            // The live set is posted, not a copy.
            EventBus.getDefault().post(ImageEvent.updateSelect(mSelectedImageIds));
        }

        private void onImageClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            MediaStoreImage mediaStoreImage = mMediaStoreImages.get(position);
            // Every tap emits, including repeated taps on the same image.
            mSubjectOnShowBigImage.onNext(mediaStoreImage);
        }
    }

}
