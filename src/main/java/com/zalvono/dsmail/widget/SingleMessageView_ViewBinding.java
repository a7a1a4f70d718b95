/*
 * Connects a SingleMessageView to the views inside its layout. Each required child is looked up by
 * id under a source view, cast where a typed field needs it, and stored on the target. Six of
 * these views also get debounced click listeners that call the target's entry methods. Drawables
 * and strings are read from the source's context once, at bind time. The clickable views are kept
 * in private fields so unbind can detach their listeners later; unbind may run only once, and a
 * second call throws.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.messageview.MessageWebView;
import com.zalvono.dsmail.widget.messageview.SynoWebView;

/**
 * Holds the bound target until unbind, plus each view that carries a listener, so the listeners
 * can still be removed after the target's fields are nulled.
 */
public class SingleMessageView_ViewBinding implements Unbinder {
  private SingleMessageView target;

  private View mMailInfoView;

  private View mLoadFullContentView;

  private View mSubscribeButtonView;

  private View mLoadImagesView;

  private View mDecryptView;

  private View mMailInfoPreviewView;

  /**
   * Uses the view itself as the lookup root, for a target whose children are inside its own
   * hierarchy.
   */
  public SingleMessageView_ViewBinding(SingleMessageView target) {
    this(target, target);
  }

  public SingleMessageView_ViewBinding(final SingleMessageView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description, naming the field and method, when the id is
    // absent, so a layout without mail_info fails construction instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.mail_info, "field 'mMailInfoLayout' and method 'entryOnClickMailFullView'");
    target.mMailInfoLayout = Utils.castView(view, R.id.mail_info, "field 'mMailInfoLayout'", MailInfoLayout.class);
    mMailInfoView = view;
    // The anonymous listener captures the target, so this view keeps the target reachable until
    // unbind sets the listener back to null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickMailFullView();
      }
    });
    // findRequiredViewAsType looks up and casts in one step; a view of another class under this id
    // throws instead of being assigned.
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.mail_content_layout, "field 'mContentLayout'", MessageWebView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.webview_content, "field 'mContentView'", SynoWebView.class);
    target.mAttachmentRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_attachment, "field 'mAttachmentRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.load_full_content, "field 'mLoadFullContent' and method 'entryClickLoadFullContent'");
    // No cast is needed here because the target field is a plain View.
    target.mLoadFullContent = view;
    mLoadFullContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryClickLoadFullContent();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "field 'mBtnSubscribe' and method 'entryOnClickSubscribe'");
    target.mBtnSubscribe = view;
    mSubscribeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickSubscribe();
      }
    });
    target.mSubscribeText = Utils.findRequiredViewAsType(source, R.id.tv_subscribe, "field 'mSubscribeText'", TextView.class);
    target.mContentActionsLayout = Utils.findRequiredView(source, R.id.message_content_actions_layout, "field 'mContentActionsLayout'");
    view = Utils.findRequiredView(source, R.id.message_content_load_remote_images, "field 'mLoadUnloadedImages' and method 'entryClickAllUnloadImages'");
    target.mLoadUnloadedImages = Utils.castView(view, R.id.message_content_load_remote_images, "field 'mLoadUnloadedImages'", TextView.class);
    mLoadImagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryClickAllUnloadImages();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_content_action_descript, "field 'mActionDecript' and method 'entryOnClickDecryption'");
    target.mActionDecript = Utils.castView(view, R.id.message_content_action_descript, "field 'mActionDecript'", TextView.class);
    mDecryptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickDecryption();
      }
    });
    target.mActionVerify = Utils.findRequiredViewAsType(source, R.id.message_content_action_verify, "field 'mActionVerify'", TextView.class);
    // Only the click handler is bound; the target has no field for this view, so the private field
    // is its only reference here.
    view = Utils.findRequiredView(source, R.id.mail_info_preview, "method 'entryOnClickMailInfoPreview'");
    mMailInfoPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickMailInfoPreview();
      }
    });
    // ContextCompat resolves the drawables against the source context's theme, so they follow the
    // theme of the layout being bound.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mDrawableEncryption = ContextCompat.getDrawable(context, R.drawable.status_encryption);
    target.mDrawableEncryptionProcess = ContextCompat.getDrawable(context, R.drawable.status_encryption_process);
    target.mDrawableEncryptionFail = ContextCompat.getDrawable(context, R.drawable.status_encryption_fail);
    target.mDrawableSignature = ContextCompat.getDrawable(context, R.drawable.status_signature);
    target.mDrawableSignatureProcess = ContextCompat.getDrawable(context, R.drawable.status_signature_process);
    target.mDrawableSignatureFail = ContextCompat.getDrawable(context, R.drawable.status_signature_fail);
    // These strings and the drawables above are read once here, and unbind leaves them on the
    // target.
    target.mUnloadImagesDescription = res.getString(R.string.message_with_unload_images);
    target.mUnloadImagesAction = res.getString(R.string.action_load_remote_images);
    target.mDecryptedMail = res.getString(R.string.pgp_decrypted_mail);
    target.mEncryptedMail = res.getString(R.string.pgp_encrypted_mail);
    target.mDecryptMail = res.getString(R.string.pgp_decrypt_mail);
  }

  @Override
  public void unbind() {
    SingleMessageView target = this.target;
    // Clearing this.target before anything else marks the bindings as released, so any later
    // unbind call hits this guard.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMailInfoLayout = null;
    target.mContentLayout = null;
    target.mContentView = null;
    target.mAttachmentRecyclerView = null;
    target.mLoadFullContent = null;
    target.mBtnSubscribe = null;
    target.mSubscribeText = null;
    target.mContentActionsLayout = null;
    target.mLoadUnloadedImages = null;
    target.mActionDecript = null;
    target.mActionVerify = null;

    // Each listener is removed before its view reference is dropped, so afterwards this binding
    // holds no views and the views hold no route back to the target.
    mMailInfoView.setOnClickListener(null);
    mMailInfoView = null;
    mLoadFullContentView.setOnClickListener(null);
    mLoadFullContentView = null;
    mSubscribeButtonView.setOnClickListener(null);
    mSubscribeButtonView = null;
    mLoadImagesView.setOnClickListener(null);
    mLoadImagesView = null;
    mDecryptView.setOnClickListener(null);
    mDecryptView = null;
    mMailInfoPreviewView.setOnClickListener(null);
    mMailInfoPreviewView = null;
  }
}
