/*
 * Connects a CreateMailboxFragment to views found under a given root. It stores three of those
 * views in the fragment's fields and routes text edits and three button clicks to the fragment's
 * entry methods. The constructor does all lookup and listener setup, and unbind reverses it by
 * clearing those fields and detaching every listener. unbind may run only once per binding. The
 * view fields held here exist so that unbind can reach the same view and listener instances later.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class CreateMailboxFragment_ViewBinding implements Unbinder {
  private CreateMailboxFragment target;

  private View mailboxNameView;
  private TextWatcher mailboxNameTextWatcher;
  private View doneView;
  private View cancelView;
  private View chooseParentView;

  @UiThread
  public CreateMailboxFragment_ViewBinding(final CreateMailboxFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is absent under source, so a
    // layout that lacks any bound id fails here rather than later.
    view = Utils.findRequiredView(source, R.id.et_mailbox_name, "field 'mEditTextMailboxName' and method 'entryOnLabelNameChanged'");
    target.mEditTextMailboxName = Utils.castView(view, R.id.et_mailbox_name, "field 'mEditTextMailboxName'", EditText.class);
    mailboxNameView = view;
    // Kept in a field because removeTextChangedListener in unbind needs this exact instance; only
    // onTextChanged forwards, passing (text, start, before, count) unchanged.
    mailboxNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.entryOnLabelNameChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(mailboxNameTextWatcher);
    target.mTextViewChosenMailboxName = Utils.findRequiredViewAsType(source, R.id.tv_chosen_mailbox, "field 'mTextViewChosenMailboxName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mViewDone' and method 'entryOnClickDone'");
    target.mViewDone = view;
    doneView = view;
    // DebouncingOnClickListener drops further debounced clicks until the main thread finishes its
    // current pass, so a quick double tap calls entryOnClickDone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'entryOnClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_choose_parent, "method 'entryOnClickMore'");
    chooseParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.entryOnClickMore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is nulled, so the fragment fields below can still be
    // cleared; a second unbind finds null and throws.
    CreateMailboxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextMailboxName = null;
    target.mTextViewChosenMailboxName = null;
    target.mViewDone = null;

    ((TextView) mailboxNameView).removeTextChangedListener(mailboxNameTextWatcher);
    mailboxNameTextWatcher = null;
    mailboxNameView = null;
    doneView.setOnClickListener(null);
    doneView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    chooseParentView.setOnClickListener(null);
    chooseParentView = null;
  }
}
