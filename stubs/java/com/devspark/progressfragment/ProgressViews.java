/*
 * Part of the stand-in for the progress fragment library
 * (com.github.johnkil.android-progressfragment:progressfragment), whose 1.4.0 build on Maven Central
 * is written against the android.support libraries: the
 * progress/content/empty views and their state, shared by ProgressFragment and
 * ProgressDialogFragment, which hand it their view.
 */
package com.devspark.progressfragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

final class ProgressViews {
    private View mProgressContainer;
    private ViewGroup mContentContainer;
    private View mContentView;
    private View mEmptyView;
    private boolean mContentShown;
    private boolean mIsContentEmpty;

    void reset() {
        mContentShown = false;
        mIsContentEmpty = false;
        mProgressContainer = mContentContainer = null;
        mContentView = mEmptyView = null;
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View root, int layoutResId, Context context) {
        setContentView(root, LayoutInflater.from(context).inflate(layoutResId, null));
    }

    void setContentView(View root, View view) {
        ensureContent(root);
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

    /**
     * Switches visibility at once with no animation, whereas the library's setContentShown fades
     * the progress and content views in and out unless told not to animate.
     */
    void setContentShown(View root, boolean shown) {
        ensureContent(root);
        if (mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    boolean isContentEmpty() {
        return mIsContentEmpty;
    }

    void setContentEmpty(View root, boolean isEmpty) {
        ensureContent(root);
        // A fragment that inflates its own layout and sets no content view has its content container as the content.
        View content = mContentView != null ? mContentView : mContentContainer;
        // With no content view set, the library's setContentEmpty throws IllegalStateException,
        // and it does not skip a missing empty view; this stub does neither.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        content.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mIsContentEmpty = isEmpty;
    }

    void ensureContent(View root) {
        if (mContentContainer != null && mProgressContainer != null) {
            return;
        }
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressContainer = root.findViewById(id(root, "progress_container"));
        mContentContainer = root.findViewById(id(root, "content_container"));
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
            setContentShown(root, false);
        }
    }

    private static int id(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        return id == 0 ? View.NO_ID : id;
    }

    /** The default layout: a progress container and a content container. */
    static View create(Context context) {
        FrameLayout root = new FrameLayout(context);
        FrameLayout progressContainer = new FrameLayout(context);
        progressContainer.setId(idOf(context, "progress_container"));
        progressContainer.addView(new ProgressBar(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        FrameLayout contentContainer = new FrameLayout(context);
        contentContainer.setId(idOf(context, "content_container"));
        root.addView(progressContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private static int idOf(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? View.generateViewId() : id;
    }
}
