/*
 * A search view that records whether it is expanded as an action view and refuses focus requests.
 * After inflation it widens the suggestion dropdown to the full display width each time the
 * dropdown's anchor is laid out, and it sets the query field's filtering threshold.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.SearchView;

import com.zalvono.dsmail.R;

public class KeepExpandStateSearchView extends SearchView {
	private boolean mIsInActionViewExpanded;

	public KeepExpandStateSearchView(Context context) {
		super(context);
	}

	public KeepExpandStateSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public KeepExpandStateSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Looks up the query text field inside the SearchView layout; the calls below assume it is
		// found.
		final SearchView.SearchAutoComplete mAutoCompleteTextView = (SearchAutoComplete) findViewById(R.id.search_src_text);
		// The anchor id names the view the dropdown hangs from. If no such view is found within
		// this view, no width listener is added.
		ViewGroup parentView = findViewById(mAutoCompleteTextView.getDropDownAnchor());
		if (parentView != null) {
			parentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			    @Override
			    public void onLayoutChange(View v, int left, int top, int right, int bottom,
			            int oldLeft, int oldTop, int oldRight, int oldBottom) {
			        // Recomputed on every layout of the anchor, so the dropdown follows a rotation
			        // or window resize. For a display 1080 px wide, the dropdown becomes 1080 px
			        // wide.
			        final Rect appRect = new Rect();
			        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			        wm.getDefaultDisplay().getRectSize(appRect);
			        int screenWidth = appRect.width();
			        mAutoCompleteTextView.setDropDownWidth(screenWidth);
			    }
			});
		}
		mAutoCompleteTextView.setThreshold(0);
	}

	@Override
	public void onActionViewExpanded() {
		super.onActionViewExpanded();
		// Set after super, so the flag turns true only once expansion has run.
		this.mIsInActionViewExpanded = true;
	}

	@Override
	public void onActionViewCollapsed() {
		// Cleared before super, so anything called during the collapse already sees the view as
		// collapsed.
		this.mIsInActionViewExpanded = false;
		super.onActionViewCollapsed();
	}

	public boolean isInActionViewExpanded() {
		return mIsInActionViewExpanded;
	}

	@Override
    public boolean requestFocus (int direction, Rect previouslyFocusedRect) {
        // Refuses every focus request, so the search view never takes focus on its own.
        return false;
    }
}
