package com.zalvono.dsmail.fragments;

import android.os.Bundle;

import com.devspark.progressfragment.ProgressFragment;
import com.zalvono.dsmail.App;
import com.zalvono.dsmail.activities.IfBaseActivity;
import com.zalvono.dsmail.injection.component.DaggerFragmentComponent;
import com.zalvono.dsmail.injection.component.FragmentComponent;
import com.zalvono.dsmail.injection.component.UserFragmentComponent;

/**
 * Base for progress fragments. It caches two dagger components, each built on first request and
 * kept for the fragment's lifetime.
 */
public abstract class BaseProgressFragment extends ProgressFragment {
    private FragmentComponent mFragmentComponent;
    private UserFragmentComponent mUserFragmentComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses set up injection with the fragment already
        // attached to its activity.
        setupFragmentComponent();
    }

    /**
     * Override to set up dagger injection for this fragment.
     * Called during {@link #onCreate(Bundle)}
     */
    protected abstract void setupFragmentComponent();

    /**
     * Returns the dagger fragment component, built lazily from the hosting activity's component
     */
    public FragmentComponent getFragmentComponent() {
        if (mFragmentComponent == null) {
            // The host activity must implement IfBaseActivity or this cast throws. A null
            // getActivity(), before attach or after detach, fails the call below.
            IfBaseActivity activity = (IfBaseActivity)getActivity();
            mFragmentComponent = DaggerFragmentComponent.builder()
                    .activityComponent(activity.getActivityComponent())
                    .build();
        }
        return mFragmentComponent;
    }

    /**
     * Returns the dagger user fragment component, built lazily from the app's user component
     */
    public UserFragmentComponent getUserFragmentComponent() {
        if (mUserFragmentComponent == null) {
            // Needs the App's user component to exist at first call. Later calls return the cached
            // component even if that user component changes.
            mUserFragmentComponent = App.getInstance().getUserComponent()
                    .generateUserFragmentComponentBuilder()
                    .fragment(BaseProgressFragment.this)
                    .build();
        }
        return mUserFragmentComponent;
    }
}
