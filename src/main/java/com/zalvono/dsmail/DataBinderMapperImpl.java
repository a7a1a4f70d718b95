/*
 * Maps this module's three data-binding layouts to their binding classes and supports the reverse
 * lookups from tag to layout id and from property id to name. getDataBinder turns the resource id
 * into a small internal constant and checks the root view's tag against the expected tag string
 * before creating the binding. Unknown layouts return null. collectDependencies lists the other
 * modules' mappers that are merged with this one.
 */
package com.zalvono.dsmail;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.dsmail.databinding.FragmentCreateLabelBindingImpl;
import com.zalvono.dsmail.databinding.FragmentCreateMailboxBindingImpl;
import com.zalvono.dsmail.databinding.LocationChooserBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Merges component-specific DataBinderMappers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means the layout is not handled here.
   */
  private static final int LAYOUT_FRAGMENTCREATELABEL = 1;

  private static final int LAYOUT_FRAGMENTCREATEMAILBOX = 2;

  private static final int LAYOUT_LOCATIONCHOOSER = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalvono.dsmail.R.layout.fragment_create_label, LAYOUT_FRAGMENTCREATELABEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalvono.dsmail.R.layout.fragment_create_mailbox, LAYOUT_FRAGMENTCREATEMAILBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalvono.dsmail.R.layout.location_chooser, LAYOUT_LOCATIONCHOOSER);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id not found in the lookup gives 0, and the method falls through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view has no tag is treated as an error, not skipped.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTCREATELABEL: {
          // The tag must equal this exact string; a tag such as "layout/fragment_create_label_1"
          // reaches the throw below.
          if ("layout/fragment_create_label_0".equals(tag)) {
            return new FragmentCreateLabelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_label is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCREATEMAILBOX: {
          if ("layout/fragment_create_mailbox_0".equals(tag)) {
            return new FragmentCreateMailboxBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_mailbox is invalid. Received: " + tag);
        }
        case  LAYOUT_LOCATIONCHOOSER: {
          if ("layout/location_chooser_0".equals(tag)) {
            return new LocationChooserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for location_chooser is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of the three layouts is bound from several roots, so for a known layout this only
    // checks the first view's tag and still returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse of the tag table: a null or unknown tag yields 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id outside 0 to 3, because SparseArray.get returns null for missing
    // keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Four dependency mappers, matching the initial capacity.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.zalvono.sylibx.login.ui.DataBinderMapperImpl());
    result.add(new com.zalvono.sylibx.switchaccount.core.DataBinderMapperImpl());
    result.add(new com.zalvono.sylibx.switchaccount.share.DataBinderMapperImpl());
    return result;
  }

  /**
   * Each nested table is filled when its class is first accessed, not when this mapper loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Names and ids match the BR constants.
      sKeys.put(0, "_all");
      sKeys.put(1, "locationTitle");
      sKeys.put(2, "recommendViewModel");
      sKeys.put(3, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      // The keys are the same tag strings that getDataBinder compares against.
      sKeys.put("layout/fragment_create_label_0", com.zalvono.dsmail.R.layout.fragment_create_label);
      sKeys.put("layout/fragment_create_mailbox_0", com.zalvono.dsmail.R.layout.fragment_create_mailbox);
      sKeys.put("layout/location_chooser_0", com.zalvono.dsmail.R.layout.location_chooser);
    }
  }
}
