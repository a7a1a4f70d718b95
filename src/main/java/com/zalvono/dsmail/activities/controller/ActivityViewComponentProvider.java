/*
 * Declares how a host hands out its drawer layout, floating action button and tab-layout group,
 * each wrapped in a WeakReference so the reference itself does not keep the view alive.
 */
package com.zalvono.dsmail.activities.controller;

import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

public interface ActivityViewComponentProvider {
    WeakReference<DrawerLayout> getDrawerLayout();
    WeakReference<FloatingActionButton> getFloatingActionButton();
    WeakReference<Group> getTabLayoutGroup();
}
