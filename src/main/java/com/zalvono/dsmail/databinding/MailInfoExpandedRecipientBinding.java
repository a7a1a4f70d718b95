/*
 * Binds the views of the mail_info_expanded_recipient layout, which is inflated directly into a
 * caller-supplied parent. inflate first adds the layout's views to parent and then passes parent
 * itself to bind, so the binding's root is that parent. bind looks up all thirteen children in a
 * fixed order and stops at the first missing one: four barriers, three groups, three
 * EmailListTextView fields and three plain TextView fields.
 */
package com.zalvono.dsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.EmailListTextView;

public final class MailInfoExpandedRecipientBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Barriers have no content of their own, yet bind treats each as required like any other child.
   */
  @NonNull
  public final Barrier bccBarrier;

  @NonNull
  public final Barrier ccBarrier;

  /**
   * A ConstraintLayout Group: changing its visibility applies to every view it references, so one
   * call can show or hide those views together.
   */
  @NonNull
  public final Group layoutBcc;

  @NonNull
  public final Group layoutCc;

  @NonNull
  public final Group layoutTo;

  @NonNull
  public final Barrier subjectBarrier;

  @NonNull
  public final Barrier toBarrier;

  @NonNull
  public final EmailListTextView tvBcc;

  @NonNull
  public final TextView tvBccSubject;

  @NonNull
  public final EmailListTextView tvCc;

  @NonNull
  public final TextView tvCcSubject;

  @NonNull
  public final EmailListTextView tvTo;

  @NonNull
  public final TextView tvToSubject;

  private MailInfoExpandedRecipientBinding(@NonNull View rootView, @NonNull Barrier bccBarrier,
      @NonNull Barrier ccBarrier, @NonNull Group layoutBcc, @NonNull Group layoutCc,
      @NonNull Group layoutTo, @NonNull Barrier subjectBarrier, @NonNull Barrier toBarrier,
      @NonNull EmailListTextView tvBcc, @NonNull TextView tvBccSubject,
      @NonNull EmailListTextView tvCc, @NonNull TextView tvCcSubject,
      @NonNull EmailListTextView tvTo, @NonNull TextView tvToSubject) {
    this.rootView = rootView;
    this.bccBarrier = bccBarrier;
    this.ccBarrier = ccBarrier;
    this.layoutBcc = layoutBcc;
    this.layoutCc = layoutCc;
    this.layoutTo = layoutTo;
    this.subjectBarrier = subjectBarrier;
    this.toBarrier = toBarrier;
    this.tvBcc = tvBcc;
    this.tvBccSubject = tvBccSubject;
    this.tvCc = tvCc;
    this.tvCcSubject = tvCcSubject;
    this.tvTo = tvTo;
    this.tvToSubject = tvToSubject;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailInfoExpandedRecipientBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails at once with a NullPointerException whose message is parent, before
    // anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the inflated views to parent, so
    // they are already in the hierarchy when bind searches it.
    inflater.inflate(R.layout.mail_info_expanded_recipient, parent);
    // bind receives parent rather than the value inflate returns, so getRoot later returns the
    // caller's own container.
    return bind(parent);
  }

  @NonNull
  public static MailInfoExpandedRecipientBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is reassigned before every lookup, so after a break it holds the ID that failed. If tv_cc
    // and every later view are missing, only tv_cc is reported, because the break happens at the
    // first failure.
    missingId: {
      id = R.id.bcc_barrier;
      Barrier bccBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bccBarrier == null) {
        break missingId;
      }

      id = R.id.cc_barrier;
      Barrier ccBarrier = ViewBindings.findChildViewById(rootView, id);
      if (ccBarrier == null) {
        break missingId;
      }

      id = R.id.layout_bcc;
      Group layoutBcc = ViewBindings.findChildViewById(rootView, id);
      if (layoutBcc == null) {
        break missingId;
      }

      id = R.id.layout_cc;
      Group layoutCc = ViewBindings.findChildViewById(rootView, id);
      if (layoutCc == null) {
        break missingId;
      }

      id = R.id.layout_to;
      Group layoutTo = ViewBindings.findChildViewById(rootView, id);
      if (layoutTo == null) {
        break missingId;
      }

      id = R.id.subject_barrier;
      Barrier subjectBarrier = ViewBindings.findChildViewById(rootView, id);
      if (subjectBarrier == null) {
        break missingId;
      }

      id = R.id.to_barrier;
      Barrier toBarrier = ViewBindings.findChildViewById(rootView, id);
      if (toBarrier == null) {
        break missingId;
      }

      id = R.id.tv_bcc;
      EmailListTextView tvBcc = ViewBindings.findChildViewById(rootView, id);
      if (tvBcc == null) {
        break missingId;
      }

      id = R.id.tv_bcc_subject;
      TextView tvBccSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvBccSubject == null) {
        break missingId;
      }

      id = R.id.tv_cc;
      EmailListTextView tvCc = ViewBindings.findChildViewById(rootView, id);
      if (tvCc == null) {
        break missingId;
      }

      id = R.id.tv_cc_subject;
      TextView tvCcSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvCcSubject == null) {
        break missingId;
      }

      id = R.id.tv_to;
      EmailListTextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      id = R.id.tv_to_subject;
      TextView tvToSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvToSubject == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the root is stored uncast.
      return new MailInfoExpandedRecipientBinding(rootView, bccBarrier, ccBarrier, layoutBcc,
          layoutCc, layoutTo, subjectBarrier, toBarrier, tvBcc, tvBccSubject, tvCc, tvCcSubject,
          tvTo, tvToSubject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
