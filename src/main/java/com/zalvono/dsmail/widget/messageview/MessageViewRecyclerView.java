/*
 * A RecyclerView that decides, per gesture, whether a horizontal drag should go to an embedded
 * SynoWebView instead of being intercepted for list scrolling. It keeps a copy of the down event
 * and a flag across calls to onInterceptTouchEvent. Once a move qualifies, the flag stays set
 * until up or cancel, and later moves pass to the child with their vertical position pinned.
 * Multi-touch events are not intercepted.
 */
package com.zalvono.dsmail.widget.messageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;

public class MessageViewRecyclerView extends RecyclerView {
    /**
     * Copy of the gesture's down event, needed because later moves are measured against it; set to
     * null on up or cancel.
     */
    private MotionEvent mDownEv;
    /**
     * True once the current gesture has been handed to the SynoWebView; cleared on every down, up
     * or cancel.
     */
    private boolean isSynoWebViewHandled = false;

    public MessageViewRecyclerView(Context context) {
        super(context);
    }

    public MessageViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageViewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ignore multi-touch touch event
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With two or more pointers, the parent is also asked not to intercept, which leaves the
        // whole multi-finger gesture to the children.
        if (ev.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownEv = null;
                isSynoWebViewHandled = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                mDownEv = MotionEvent.obtain(ev);
                isSynoWebViewHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // First check whether MessageView or SynoWebView need to handle touch event or not
                // MessageView will handle touch event continuously unless cancel/up. If SynoWebView is being handled, we just need to constantly fix the event location.
                if (isSynoWebViewHandled) {
                    // Pinning y to the down position removes vertical drift. A drag that began at
                    // y 400 reaches the child as a purely horizontal move at y 400.
                    ev.setLocation(ev.getX(), mDownEv.getY());
                    return false;
                } else if (isSynoWebViewScrollCandidate(ev, mDownEv)) {
                    // From the first qualifying move on, neither this list nor its ancestors
                    // intercept the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    isSynoWebViewHandled = true;
                    return false;
                }
                break;
        }

        // An IllegalArgumentException from the base interception is printed and treated as not
        // intercepting.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isSynoWebViewScrollCandidate(MotionEvent ev, MotionEvent downEv) {
        // A move qualifies only if it is more horizontal than vertical, began over a SynoWebView,
        // began inside that view's on-screen height, and that view can still scroll in the dragged
        // direction.
        if (!isHorizontalMove(ev, downEv)) {
            return false;
        }
        SynoWebView synoWebView = getSynoWebView(downEv);
        if (synoWebView == null) {
            return false;
        }
        int pos[] = new int[2]; // topLeftX, topLeftY
        synoWebView.getLocationOnScreen(pos);

        // Compares the down's raw screen y with the view's on-screen top and bottom, excluding
        // both ends. A view at screen y 200 that is 500 px tall accepts a down y strictly between
        // 200 and 700.
        boolean isDownYInVisibleWebView = (downEv.getRawY() > pos[1] && downEv.getRawY() < (pos[1] + synoWebView.getHeight()));
        // A positive distance means the finger moved left, which canScrollHorizontally treats as
        // scrolling toward the right. A drag from x 300 to x 250 gives 50.
        int distanceX = (int) Math.ceil((double) downEv.getX() - ev.getX());
        boolean isHScrollPossible = synoWebView.canScrollHorizontally(distanceX);
        return isDownYInVisibleWebView && isHScrollPossible;
    }

    private boolean isHorizontalMove(MotionEvent ev, MotionEvent downEv) {
        // Ties count as vertical: a move of 10 across and 10 down returns false.
        return Math.abs(ev.getX() - downEv.getX()) > Math.abs(ev.getY() - downEv.getY());
    }

    private SynoWebView getSynoWebView(MotionEvent ev) {
        // Uses the down position, so the row tested is the one the gesture began on even if the
        // finger has since moved over another row.
        View childView = findChildViewUnder(ev.getX(), ev.getY()); // refer to the first down ev position
        if (childView == null) {
            return null;
        }
        // Returns null when that row holds no view with this id.
        return childView.findViewById(R.id.webview_content);
    }
}
