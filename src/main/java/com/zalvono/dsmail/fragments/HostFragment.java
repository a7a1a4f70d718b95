/*
 * Base for fragments that sit in an activity supplying a drawer, a floating action button and a
 * tab group, sharing back handling and tab refresh. onAttach keeps the activity as the component
 * provider and onDetach drops it, so the three view getters return null outside that span. Between
 * onViewCreated and onDestroyView a listener on the account preferences calls
 * invalidateTabAndDrawerLayout when either calendar key changes, and onResume calls it again after
 * setupFloatingActionButton.
 */
package com.zalvono.dsmail.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalvono.dsmail.activities.controller.ActivityViewComponentProvider;
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper;
import com.zalvono.dsmail.model.runtime.StatusManager;

public abstract class HostFragment extends BaseFragment {
    protected ActivityViewComponentProvider mActivityViewComponentProvider;

    /**
     * Kept in a field so the same instance is passed to register and unregister; Android's
     * SharedPreferences does not keep a strong reference to its listeners, so this field keeps it
     * alive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            (prefs, key) -> {
                if ("enable_calendar".equals(key)
                        || "support_syno_calendar".equals(key)) {
                    invalidateTabAndDrawerLayout();
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, rather than on the first view lookup, when the host activity does
        // not offer the drawer, button and tab group.
        if (!(context instanceof ActivityViewComponentProvider)) {
            throw new IllegalArgumentException(context + " must implement ActivityViewComponentProvider");
        }
        mActivityViewComponentProvider = (ActivityViewComponentProvider)context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAccountPreference().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupFloatingActionButton();
        // A write of the keys before onViewCreated registered the listener was not heard: look now.
        invalidateTabAndDrawerLayout();
    }

    @Override
    public void onDestroyView() {
        getAccountPreference().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        mActivityViewComponentProvider = null;
        super.onDetach();
    }

    /**
     * Returns true when the back press was consumed. The order is: close an open drawer, else let
     * the primary child fragment handle it, else pop one child back-stack entry when not at the
     * root. With no drawer layout, for example after onDetach, it returns false before asking the
     * child.
     */
    public boolean handleBack(boolean forceDisableRelated) {
        DrawerLayout drawerLayout = getDrawerLayout();
        if (drawerLayout == null) {
            return false;
        }

        if (drawerLayout.isOpen()) {
            drawerLayout.close();
            return true;
        } else if (childFragmentHandleBack(forceDisableRelated)) {
            return true;
        } else if (!isAtRootLevel()) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private boolean childFragmentHandleBack(boolean forceDisableRelated) {
        Fragment fragment = getChildFragmentManager().findFragmentById(com.zalvono.dsmail.R.id.container_primary);
        // False when the container is empty or holds a fragment that is not an IfFragment.
        return (fragment instanceof IfFragment)
                && ((IfFragment)fragment).handleBack(forceDisableRelated);
    }

    private static SharedPreferences getAccountPreference() {
        return AccountPreferenceHelper.INSTANCE.getAccountPreference(
                StatusManager.getMailWorkEnvironmentInstance());
    }

    public abstract void invalidateTabAndDrawerLayout();

    protected abstract boolean isAtRootLevel();

    protected abstract void setupFloatingActionButton();

    protected DrawerLayout getDrawerLayout() {
        return mActivityViewComponentProvider != null
                ? mActivityViewComponentProvider.getDrawerLayout().get()
                : null;
    }

    protected FloatingActionButton getFloatingActionButton() {
        return mActivityViewComponentProvider != null
                ? mActivityViewComponentProvider.getFloatingActionButton().get()
                : null;
    }

    protected Group getTabLayoutGroup() {
        return mActivityViewComponentProvider != null
                ? mActivityViewComponentProvider.getTabLayoutGroup().get()
                : null;
    }
}
