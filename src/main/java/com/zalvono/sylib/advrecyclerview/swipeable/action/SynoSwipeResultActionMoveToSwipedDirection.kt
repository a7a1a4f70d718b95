package com.zalvono.sylib.advrecyclerview.swipeable.action

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection

/**
 * The swiped row stays moved to the side it was swiped to, until it is closed.
 */
open class SynoSwipeResultActionMoveToSwipedDirection : SwipeResultActionMoveToSwipedDirection()
