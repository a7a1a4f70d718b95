/*
 * Binds the views of layout activity_main, whose root is a DrawerLayout, to typed fields, so
 * callers reach the tabs, pager, FAB and containers without their own lookups. inflate creates the
 * view tree detached, optionally attaches it to a parent, then passes it to bind. bind looks up
 * each child id in turn and either returns a binding holding all the views or throws with the
 * first id it could not find. Every field is final and non-null once a binding exists.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.zalvono.dsmail.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout appStatusLayer;

  @NonNull
  public final FrameLayout drawerContainer;

  /**
   * Same view as rootView; bind casts the root to get it rather than looking it up by id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ConstraintLayout fabAnchorContainer;

  @NonNull
  public final Guideline fabAnchorGuideline;

  @NonNull
  public final Space fabAnchorSpace;

  @NonNull
  public final View paddingView;

  @NonNull
  public final TabLayout rootTabLayout;

  @NonNull
  public final ViewPager2 rootViewPager;

  @NonNull
  public final View tabLayoutDivider;

  @NonNull
  public final Group tabLayoutGroup;

  /**
   * Private, so instances come only from bind, which has already checked every view.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout appStatusLayer, @NonNull FrameLayout drawerContainer,
      @NonNull DrawerLayout drawerLayout, @NonNull FloatingActionButton fab,
      @NonNull ConstraintLayout fabAnchorContainer, @NonNull Guideline fabAnchorGuideline,
      @NonNull Space fabAnchorSpace, @NonNull View paddingView, @NonNull TabLayout rootTabLayout,
      @NonNull ViewPager2 rootViewPager, @NonNull View tabLayoutDivider,
      @NonNull Group tabLayoutGroup) {
    this.rootView = rootView;
    this.appStatusLayer = appStatusLayer;
    this.drawerContainer = drawerContainer;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.fabAnchorContainer = fabAnchorContainer;
    this.fabAnchorGuideline = fabAnchorGuideline;
    this.fabAnchorSpace = fabAnchorSpace;
    this.paddingView = paddingView;
    this.rootTabLayout = rootTabLayout;
    this.rootViewPager = rootViewPager;
    this.tabLayoutDivider = tabLayoutDivider;
    this.tabLayoutGroup = tabLayoutGroup;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes from the XML are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand, so the returned root is
    // the layout's own root and not parent. parent is still passed so that layout params are
    // produced for root. When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.app_status_layer;
      // A null result leaves the block with id still naming this view.
      CoordinatorLayout appStatusLayer = ViewBindings.findChildViewById(rootView, id);
      if (appStatusLayer == null) {
        break missingId;
      }

      id = R.id.drawer_container;
      FrameLayout drawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (drawerContainer == null) {
        break missingId;
      }

      // The root itself is the drawer, so no lookup is needed. A root of any other class throws
      // ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fab_anchor_container;
      ConstraintLayout fabAnchorContainer = ViewBindings.findChildViewById(rootView, id);
      if (fabAnchorContainer == null) {
        break missingId;
      }

      id = R.id.fab_anchor_guideline;
      Guideline fabAnchorGuideline = ViewBindings.findChildViewById(rootView, id);
      if (fabAnchorGuideline == null) {
        break missingId;
      }

      id = R.id.fab_anchor_space;
      Space fabAnchorSpace = ViewBindings.findChildViewById(rootView, id);
      if (fabAnchorSpace == null) {
        break missingId;
      }

      id = R.id.padding_view;
      View paddingView = ViewBindings.findChildViewById(rootView, id);
      if (paddingView == null) {
        break missingId;
      }

      id = R.id.root_tab_layout;
      TabLayout rootTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootTabLayout == null) {
        break missingId;
      }

      id = R.id.root_view_pager;
      ViewPager2 rootViewPager = ViewBindings.findChildViewById(rootView, id);
      if (rootViewPager == null) {
        break missingId;
      }

      id = R.id.tab_layout_divider;
      View tabLayoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutDivider == null) {
        break missingId;
      }

      id = R.id.tab_layout_group;
      Group tabLayoutGroup = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutGroup == null) {
        break missingId;
      }

      // rootView is cast again for the private root field, so both it and drawerLayout end up
      // pointing at the same DrawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, appStatusLayer, drawerContainer,
          drawerLayout, fab, fabAnchorContainer, fabAnchorGuideline, fabAnchorSpace, paddingView,
          rootTabLayout, rootViewPager, tabLayoutDivider, tabLayoutGroup);
    }
    // Reached only after a break, with id holding the last id tried. For example, if
    // root_tab_layout is absent, the message carries that view's full resource name and the later
    // views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
