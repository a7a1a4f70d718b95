package com.zalvono.sylib.advrecyclerview.swipeable.action

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault

/**
 * The swiped row slides back to where it was.
 */
open class SynoSwipeResultActionDefault : SwipeResultActionDefault()
