/*
 * Checks that a possibly null activity can still host a dialog, which means it is neither
 * finishing nor destroyed.
 */
package com.zalvono.dsmail.util

import android.app.Activity

fun Activity?.isValidForDialog(): Boolean = this != null && !isFinishing && !isDestroyed
