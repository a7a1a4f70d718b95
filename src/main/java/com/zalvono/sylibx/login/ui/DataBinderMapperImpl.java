/*
 * Maps the layout resource ids of seven login screens to their generated binding classes, so a
 * view inflated from one of them gets the matching binding. getDataBinder turns the resource id
 * into a small local id through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag, and builds
 * the matching *BindingImpl. getLayoutId does the reverse lookup from a tag string, and
 * convertBrIdToString turns a BR id back into its name. collectDependencies adds the base-adapters
 * mapper alongside this one. Both lookup tables are filled in static initializers before any call.
 */
package com.zalvono.sylibx.login.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.login.ui.databinding.ActivityLoginBindingImpl;
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginPortalBindingImpl;
import com.zalvono.sylibx.login.ui.databinding.ActivityLoginPortalEosBindingImpl;
import com.zalvono.sylibx.login.ui.databinding.ActivityWebviewBindingImpl;
import com.zalvono.sylibx.login.ui.databinding.FragmentLoginAddressBindingImpl;
import com.zalvono.sylibx.login.ui.databinding.FragmentLoginDsm6BindingImpl;
import com.zalvono.sylibx.login.ui.databinding.ViewLoginRecommendBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYLOGIN = 1;

  private static final int LAYOUT_ACTIVITYLOGINPORTAL = 2;

  private static final int LAYOUT_ACTIVITYLOGINPORTALEOS = 3;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 4;

  private static final int LAYOUT_FRAGMENTLOGINADDRESS = 5;

  private static final int LAYOUT_FRAGMENTLOGINDSM6 = 6;

  private static final int LAYOUT_VIEWLOGINRECOMMEND = 7;

  /**
   * Keys are R.layout ids and values are the local ids 1 to 7; because no value is 0, the 0 that
   * SparseIntArray.get returns for a missing key means the layout is not from this module.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_portal, LAYOUT_ACTIVITYLOGINPORTAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_portal_eos, LAYOUT_ACTIVITYLOGINPORTALEOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_address, LAYOUT_FRAGMENTLOGINADDRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_dsm_6, LAYOUT_FRAGMENTLOGINDSM6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_login_recommend, LAYOUT_VIEWLOGINRECOMMEND);
  }

  /**
   * Returns null when layoutId is not in the table. A known layout whose root view has no tag
   * throws RuntimeException. A tag that differs from the exact expected string throws
   * IllegalArgumentException naming the layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id gives 0 here and falls through to the final return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Example: for R.layout.activity_login the lookup gives 1, and a root tag of
        // "layout/activity_login_0" produces an ActivityLoginBindingImpl.
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINPORTAL: {
          if ("layout/activity_login_portal_0".equals(tag)) {
            return new ActivityLoginPortalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_portal is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINPORTALEOS: {
          if ("layout/activity_login_portal_eos_0".equals(tag)) {
            return new ActivityLoginPortalEosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_portal_eos is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINADDRESS: {
          if ("layout/fragment_login_address_0".equals(tag)) {
            return new FragmentLoginAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_address is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINDSM6: {
          if ("layout/fragment_login_dsm_6_0".equals(tag)) {
            return new FragmentLoginDsm6BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_dsm_6 is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLOGINRECOMMEND: {
          if ("layout/view_login_recommend_0".equals(tag)) {
            return new ViewLoginRecommendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_login_recommend is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Returns null on every path. For a null or empty array it returns at once; for a known layout
   * it first requires the first view to carry a tag, otherwise it throws RuntimeException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Returns 0 for a null tag or an unknown tag. Otherwise it returns the resource id, e.g.
   * "layout/activity_webview_0" gives R.layout.activity_webview.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get gives null for an id that is not registered; id 3 gives "viewModel", matching
   * BR.viewModel.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The result holds the base-adapters mapper, so lookups can also reach bindings outside this
   * module's table.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds names keyed by the same integers as the BR constants, in the same order.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "locationTitle");
      sKeys.put(2, "recommendViewModel");
      sKeys.put(3, "viewModel");
    }
  }

  /**
   * Keys are the exact root-view tags that getDataBinder checks, and values are R.layout ids.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_login_portal_0", R.layout.activity_login_portal);
      sKeys.put("layout/activity_login_portal_eos_0", R.layout.activity_login_portal_eos);
      sKeys.put("layout/activity_webview_0", R.layout.activity_webview);
      sKeys.put("layout/fragment_login_address_0", R.layout.fragment_login_address);
      sKeys.put("layout/fragment_login_dsm_6_0", R.layout.fragment_login_dsm_6);
      sKeys.put("layout/view_login_recommend_0", R.layout.view_login_recommend);
    }
  }
}
