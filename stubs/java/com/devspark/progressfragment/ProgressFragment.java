/*
 * Stand-in for ProgressFragment of the progress fragment library
 * (com.github.johnkil.android-progressfragment:progressfragment): Maven Central serves its 1.4.0
 * build, written against the android.support libraries, which cannot be used with AndroidX. Only the members the app calls: a fragment whose view holds a progress container, a
 * content container (and optionally an android:id/empty view). setContentView puts the content
 * in, setContentShown switches between progress and content, setContentEmpty between the content
 * and the empty view. A subclass that inflates its own view gives those containers the ids
 * progress_container and content_container; without one, a plain layout of them is built here.
 */
package com.devspark.progressfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ProgressFragment extends Fragment {
    private final ProgressViews mViews = new ProgressViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return ProgressViews.create(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViews.ensureContent(view);
    }

    @Override
    public void onDestroyView() {
        mViews.reset();
        super.onDestroyView();
    }

    public View getContentView() {
        return mViews.getContentView();
    }

    public void setContentView(int layoutResId) {
        mViews.setContentView(getView(), layoutResId, getActivity());
    }

    public void setContentView(View view) {
        mViews.setContentView(getView(), view);
    }

    public void setContentShown(boolean shown) {
        if (getView() != null) { // a loader of the activity may report to a fragment whose view is gone (replaced, on the back stack)
            mViews.setContentShown(getView(), shown);
        }
    }

    public void setContentShownNoAnimation(boolean shown) {
        mViews.setContentShown(getView(), shown);
    }

    public boolean isContentEmpty() {
        return mViews.isContentEmpty();
    }

    public void setContentEmpty(boolean isEmpty) {
        if (getView() != null) {
            mViews.setContentEmpty(getView(), isEmpty);
        }
    }
}
