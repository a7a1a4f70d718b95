/*
 * Binds message_content_actions_layout, a LinearLayout with three included action rows (descript,
 * verify and load remote images), each wrapped as a MessageContentActionBinding. bind finds each
 * include root by ID and hands it to MessageContentActionBinding.bind. The root LinearLayout is
 * exposed both through getRoot and as messageContentActionsLayout.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsmail.R;

public final class MessageContentActionsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MessageContentActionBinding messageContentActionDescript;

  @NonNull
  public final MessageContentActionBinding messageContentActionVerify;

  /**
   * This refers to the same LinearLayout as rootView and is set from the cast root rather than
   * from a lookup, so it is never reported as missing.
   */
  @NonNull
  public final LinearLayout messageContentActionsLayout;

  @NonNull
  public final MessageContentActionBinding messageContentLoadRemoteImages;

  private MessageContentActionsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MessageContentActionBinding messageContentActionDescript,
      @NonNull MessageContentActionBinding messageContentActionVerify,
      @NonNull LinearLayout messageContentActionsLayout,
      @NonNull MessageContentActionBinding messageContentLoadRemoteImages) {
    this.rootView = rootView;
    this.messageContentActionDescript = messageContentActionDescript;
    this.messageContentActionVerify = messageContentActionVerify;
    this.messageContentActionsLayout = messageContentActionsLayout;
    this.messageContentLoadRemoteImages = messageContentLoadRemoteImages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageContentActionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageContentActionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_content_actions_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageContentActionsLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message_content_action_descript;
      // Include roots are fetched as plain View and then wrapped. On a miss, id names the include
      // itself.
      View messageContentActionDescript = rootView.findViewById(id);
      if (messageContentActionDescript == null) {
        break missingId;
      }
      // Each nested bind runs right after its own lookup, so a failed cast inside it surfaces
      // before later IDs are checked.
      MessageContentActionBinding binding_messageContentActionDescript = MessageContentActionBinding.bind(messageContentActionDescript);

      id = R.id.message_content_action_verify;
      View messageContentActionVerify = rootView.findViewById(id);
      if (messageContentActionVerify == null) {
        break missingId;
      }
      MessageContentActionBinding binding_messageContentActionVerify = MessageContentActionBinding.bind(messageContentActionVerify);

      // There is no lookup here, so id is left unchanged and this step cannot break out.
      LinearLayout messageContentActionsLayout = (LinearLayout) rootView;

      id = R.id.message_content_load_remote_images;
      View messageContentLoadRemoteImages = rootView.findViewById(id);
      if (messageContentLoadRemoteImages == null) {
        break missingId;
      }
      MessageContentActionBinding binding_messageContentLoadRemoteImages = MessageContentActionBinding.bind(messageContentLoadRemoteImages);

      // rootView is passed twice, once as the root and once as messageContentActionsLayout.
      return new MessageContentActionsLayoutBinding((LinearLayout) rootView,
          binding_messageContentActionDescript, binding_messageContentActionVerify,
          messageContentActionsLayout, binding_messageContentLoadRemoteImages);
    }
    // For example, if descript and verify are found but load_remote_images is absent, id is
    // R.id.message_content_load_remote_images and the message names it. The two nested bindings
    // already built are then discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
