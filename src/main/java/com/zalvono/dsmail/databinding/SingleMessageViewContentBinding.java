/*
 * Binds the single_message_view_content layout by inflating it straight into an existing parent;
 * the parent itself then serves as the binding's root. bind finds the MessageWebView and the
 * MailInfoLayout under that root, and throws with the first missing id if either is absent.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.mailinfo.MailInfoLayout;
import com.zalvono.dsmail.widget.messageview.MessageWebView;

public final class SingleMessageViewContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MessageWebView mailContentLayout;

  @NonNull
  public final MailInfoLayout mailInfo;

  private SingleMessageViewContentBinding(@NonNull View rootView,
      @NonNull MessageWebView mailContentLayout, @NonNull MailInfoLayout mailInfo) {
    this.rootView = rootView;
    this.mailContentLayout = mailContentLayout;
    this.mailInfo = mailInfo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Takes a required parent and no attach flag, because the content is always added to parent.
   * There is no detached overload.
   */
  @NonNull
  public static SingleMessageViewContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent. That is why parent, not the
    // returned view, is passed to bind and becomes getRoot().
    inflater.inflate(R.layout.single_message_view_content, parent);
    return bind(parent);
  }

  @NonNull
  public static SingleMessageViewContentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mail_content_layout;
      MessageWebView mailContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailContentLayout == null) {
        break missingId;
      }

      id = R.id.mail_info;
      MailInfoLayout mailInfo = ViewBindings.findChildViewById(rootView, id);
      if (mailInfo == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View subtype can be the root here.
      return new SingleMessageViewContentBinding(rootView, mailContentLayout, mailInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
