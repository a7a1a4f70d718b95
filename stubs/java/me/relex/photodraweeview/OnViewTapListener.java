/*
 * Stand-in for me.relex:photodraweeview (OnViewTapListener), which Maven Central does not serve.
 */
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    /** x and y are the tap position in the view. */
    void onViewTap(View view, float x, float y);
}
