/*
 * Wires the search-option fragment's views to its handler methods: each view is looked up in the
 * source hierarchy, given a listener that forwards to one method on the target, and kept in a
 * field only so unbind can take that listener off again. The two date check boxes forward their
 * checked state, and the other seven views forward plain clicks through ButterKnife's debouncing
 * listener. The constructor needs the inflated layout and must run on the UI thread. unbind may be
 * called only once; a second call throws IllegalStateException.
 */
package com.zalvono.dsmail.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.dsmail.china.R;

public final class AdvancedSearchOptionFragment_ViewBinding implements Unbinder {
    private AdvancedSearchOptionFragment target;

    private View fromDateCheckBox;
    private View toDateCheckBox;

    @UiThread
    public AdvancedSearchOptionFragment_ViewBinding(final AdvancedSearchOptionFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException naming the quoted method when the id is
        // absent from the layout, so a missing check box fails at bind time rather than at the
        // first tap. The cast just below throws ClassCastException if the view is not a
        // CompoundButton.
        view = Utils.findRequiredView(source, R.id.checkbox_search_from_date, "method 'entryFromCheckedChanged'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener captures the constructor parameter, not the field, so it keeps
                // calling the fragment even after unbind clears the field; removing the listener
                // in unbind is what breaks that link.
                target.entryFromCheckedChanged(b);
            }
        });
        fromDateCheckBox = view;

        view = Utils.findRequiredView(source, R.id.checkbox_search_to_date, "method 'entryToCheckedChanged'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                target.entryToCheckedChanged(b);
            }
        });
        toDateCheckBox = view;

        view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.image_search_location_more, "method 'entryOnClickMailboxMore'");
        // The debouncing listener drops a repeat click that lands before the re-enable it posts to
        // the view has run, so a quick double tap calls entryOnClickMailboxMore once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.entryOnClickMailboxMore();
            }
        });
        locationMoreView = view;

        view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.image_search_label_more, "method 'entryOnClickLabel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.entryOnClickLabel();
            }
        });
        labelMoreView = view;

        view = Utils.findRequiredView(source, R.id.image_search_from_date_more, "method 'entryOnClickFromMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.entryOnClickFromMore();
            }
        });
        fromDateMoreView = view;

        view = Utils.findRequiredView(source, R.id.image_search_to_date_more, "method 'entryOnClickToMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.entryOnClickToMore();
            }
        });
        toDateMoreView = view;

        view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.image_search_size_operator_more, "method 'entryOnClickSizeOperatorMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.entryOnClickSizeOperatorMore();
            }
        });
        sizeOperatorMoreView = view;

        view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.btn_cancel, "method 'entryOnClickCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.entryOnClickCancel();
            }
        });
        cancelView = view;

        view = Utils.findRequiredView(source, com.zalvono.dsmail.R.id.btn_done, "method 'entryOnClickDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.entryOnClickDone();
            }
        });
        doneView = view;
    }

    @Override
    public void unbind() {
        // Guards against a second unbind: after the first, every view field below is null, and the
        // calls on them would otherwise fail with NullPointerException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        ((CompoundButton) fromDateCheckBox).setOnCheckedChangeListener(null);
        fromDateCheckBox = null;
        ((CompoundButton) toDateCheckBox).setOnCheckedChangeListener(null);
        toDateCheckBox = null;
        locationMoreView.setOnClickListener(null);
        locationMoreView = null;
        labelMoreView.setOnClickListener(null);
        labelMoreView = null;
        fromDateMoreView.setOnClickListener(null);
        fromDateMoreView = null;
        toDateMoreView.setOnClickListener(null);
        toDateMoreView = null;
        sizeOperatorMoreView.setOnClickListener(null);
        sizeOperatorMoreView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }

    /**
     * These click-only views are referenced nowhere but in the constructor and unbind.
     */
    private View locationMoreView;
    private View labelMoreView;
    private View fromDateMoreView;
    private View toDateMoreView;
    private View sizeOperatorMoreView;
    private View cancelView;
    private View doneView;
}
