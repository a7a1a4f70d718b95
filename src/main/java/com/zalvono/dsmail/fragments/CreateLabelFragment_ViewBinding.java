/*
 * Binds the label-creation fragment's colour list, name field and done button into its fields and
 * routes input to it. Text changes in the name field go to entryOnLabelNameChanged, and the done
 * and cancel buttons give debounced clicks. unbind clears the fields, detaches the watcher and the
 * listeners, and throws IllegalStateException on a second call.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.R;

public class CreateLabelFragment_ViewBinding implements Unbinder {
  private CreateLabelFragment target;

  @UiThread
  public CreateLabelFragment_ViewBinding(final CreateLabelFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_label_colors, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.et_label_name, "field 'mEditTextLabelName' and method 'entryOnLabelNameChanged'");
    // castView checks that the view already found is an EditText and throws IllegalStateException
    // if it is not; the untyped view is also kept so the watcher can be detached later.
    target.mEditTextLabelName = Utils.castView(view, R.id.et_label_name, "field 'mEditTextLabelName'", EditText.class);
    labelNameView = view;
    // Only onTextChanged forwards, since the before and after callbacks are empty; the fragment
    // gets the new text, the start index, the length replaced and the length inserted.
    labelNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.entryOnLabelNameChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(labelNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mViewDone' and method 'entryOnClickDone'");
    target.mViewDone = view;
    doneView = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateLabelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEditTextLabelName = null;
    target.mViewDone = null;

    ((TextView) labelNameView).removeTextChangedListener(labelNameTextWatcher);
    labelNameTextWatcher = null;
    labelNameView = null;
    doneView.setOnClickListener(null);
    doneView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }

  private TextWatcher labelNameTextWatcher;
  private View labelNameView;
  private View doneView;
  private View cancelView;
}
