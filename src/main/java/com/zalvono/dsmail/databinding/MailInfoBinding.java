/*
 * Binds mail_info, whose root is a MailInfoLayout. It holds a nested NameIconWithProgressBinding
 * for the cvp_name include and a MailInfoPreviewView. bind finds the include's root and binds it
 * through NameIconWithProgressBinding.bind, then finds the preview. The first ID not found is
 * reported through the exception.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.MailInfoLayout;
import com.zalvono.dsmail.widget.mailinfo.MailInfoPreviewView;

public final class MailInfoBinding implements ViewBinding {
  @NonNull
  private final MailInfoLayout rootView;

  /**
   * This holds a child binding rather than a view; its views are reached through this object.
   */
  @NonNull
  public final NameIconWithProgressBinding cvpName;

  @NonNull
  public final MailInfoPreviewView mailInfoPreview;

  private MailInfoBinding(@NonNull MailInfoLayout rootView,
      @NonNull NameIconWithProgressBinding cvpName,
      @NonNull MailInfoPreviewView mailInfoPreview) {
    this.rootView = rootView;
    this.cvpName = cvpName;
    this.mailInfoPreview = mailInfoPreview;
  }

  @Override
  @NonNull
  public MailInfoLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mail_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cvp_name;
      // This is fetched as a plain View because it is the root of an included layout. Its own
      // children are resolved by the nested bind, not here.
      View cvpName = rootView.findViewById(id);
      if (cvpName == null) {
        break missingId;
      }
      // The nested bind runs before mail_info_preview is looked up, so any exception it raises
      // comes before this method has checked the preview.
      NameIconWithProgressBinding binding_cvpName = NameIconWithProgressBinding.bind(cvpName);

      id = R.id.mail_info_preview;
      MailInfoPreviewView mailInfoPreview = rootView.findViewById(id);
      if (mailInfoPreview == null) {
        break missingId;
      }

      // This requires the root to be a MailInfoLayout; another root type throws ClassCastException
      // despite all lookups succeeding.
      return new MailInfoBinding((MailInfoLayout) rootView, binding_cvpName, mailInfoPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
