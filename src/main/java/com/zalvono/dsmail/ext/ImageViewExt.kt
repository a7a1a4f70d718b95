/*
 * Resource id 0 means none, which removes the view from layout; any other id shows that image.
 */
package com.zalvono.dsmail.ext

import android.widget.ImageView
import android.view.View

infix fun ImageView.setResOrGone(resId: Int) {
    if (resId == 0) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setImageResource(resId)
    }
}
