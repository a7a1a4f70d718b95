/*
 * Stand-in for com.devspark:progressfragment (ProgressDialogFragment), which Maven Central does not
 * serve. The dialog-fragment form of ProgressFragment, with the same members: a fragment whose view holds a progress container, a
 * content container (and optionally an android:id/empty view). setContentView puts the content
 * in, setContentShown switches between progress and content, setContentEmpty between the content
 * and the empty view. A subclass that inflates its own view gives those containers the ids
 * progress_container and content_container; without one, a plain layout of them is built here.
 */
package com.devspark.progressfragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private View mProgressContainer;
    private ViewGroup mContentContainer;
    private View mContentView;
    private View mEmptyView;
    private boolean mContentShown;
    private boolean mIsContentEmpty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return ProgressFragment.ProgressViews.create(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureContent();
    }

    @Override
    public void onDestroyView() {
        mContentShown = false;
        mIsContentEmpty = false;
        mProgressContainer = mContentContainer = null;
        mContentView = mEmptyView = null;
        super.onDestroyView();
    }

    public View getContentView() {
        return mContentView;
    }

    public void setContentView(int layoutResId) {
        View contentView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
        setContentView(contentView);
    }

    public void setContentView(View view) {
        ensureContent();
        if (view == null) {
            throw new IllegalArgumentException("Content view can't be null");
        }
        if (mContentView == null) {
            mContentContainer.addView(view);
        } else {
            int index = mContentContainer.indexOfChild(mContentView);
            mContentContainer.removeView(mContentView);
            mContentContainer.addView(view, index);
        }
        mContentView = view;
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    private void setContentShown(boolean shown, boolean animate) {
        ensureContent();
        if (mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        if (shown) {
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        }
    }

    public boolean isContentEmpty() {
        return mIsContentEmpty;
    }

    public void setContentEmpty(boolean isEmpty) {
        ensureContent();
        if (mContentView == null) {
            throw new IllegalStateException("Content view must be initialized before");
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        mContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mIsContentEmpty = isEmpty;
    }

    private void ensureContent() {
        if (mContentContainer != null && mProgressContainer != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressContainer = root.findViewById(ProgressFragment.ProgressViews.id(root, "progress_container"));
        mContentContainer = root.findViewById(ProgressFragment.ProgressViews.id(root, "content_container"));
        if (mProgressContainer == null || mContentContainer == null) {
            throw new RuntimeException("Your content must have a ViewGroup whose id attribute is 'R.id.content_container'"
                    + " and a View whose id attribute is 'R.id.progress_container'");
        }
        mEmptyView = root.findViewById(android.R.id.empty);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        mContentShown = true;
        // Progress is shown until the content is ready, unless the content is already set.
        if (mContentView == null) {
            setContentShown(false, false);
        }
    }
}
