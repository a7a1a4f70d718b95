/*
 * RecyclerView that lets a contained SynoWebView take horizontal drags when its content is wider
 * than the view. On each gesture it keeps a copy of the down event. A later move is left to the
 * children once the gesture starts over such a web view and moves more sideways than vertically,
 * and every later move of that gesture is pinned to the down y. Up and cancel clear this state,
 * and other cases fall through to the normal RecyclerView interception.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.widget.messageview.SynoWebView;

public class MessageViewRecyclerView extends RecyclerView {

    /**
     * True from the move that hands the gesture to the web view until the next down, up or cancel.
     */
    private boolean isSynoWebViewHandled = false;
    private MotionEvent mDownEv;

    public MessageViewRecyclerView(Context context) {
        super(context);
    }

    public MessageViewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageViewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        // Leave multi-touch gestures such as pinch zoom to the children
        if (e.getPointerCount() > 1) return false;

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // obtain makes a copy, since the system may reuse the event object passed in after
                // dispatch.
                mDownEv = MotionEvent.obtain(e);
                isSynoWebViewHandled = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isSynoWebViewHandled) {
                    // Keep the y value of the down event so that no vertical scroll happens
                    e.setLocation(e.getX(), mDownEv.getY());
                    return false; // Don't intercept touch event and let SynoWebView handle the touch event
                } else if (isSynoWebViewHScrollCandidate(mDownEv) && isHorizontalMove(e, mDownEv)) {
                    isSynoWebViewHandled = true;
                    return false; // Don't intercept touch event and let SynoWebView handle the touch event
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownEv = null;
                isSynoWebViewHandled = false;
                break;
            case MotionEvent.ACTION_UP:
                mDownEv = null;
                isSynoWebViewHandled = false;
                break;
        }

        // Let ViewGroup handle the event
        try {
            return super.onInterceptTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            // Ignore IllegalArgumentException thrown by the superclass
            ex.printStackTrace();
            return false;
        }
    }

    private boolean isHorizontalMove(MotionEvent now, MotionEvent down) {

        float horizontalDelta = Math.abs(now.getX()-down.getX());
        float verticalDelta = Math.abs(now.getY()-down.getY());

        return horizontalDelta > verticalDelta;
    }

    private boolean isSynoWebViewHScrollCandidate(MotionEvent event) {
        View childView = findChildViewUnder(event.getX(), event.getY());
        if (childView == null) {
            return false; // No target
        }

        SynoWebView webView = (SynoWebView) childView.findViewById(R.id.webview_content);
        if (webView == null) {
            return false; // No target
        }

        int[] webViewLocOnScreen = new int[2];
        webView.getLocationOnScreen(webViewLocOnScreen);

        // Raw screen y is compared with the on-screen top: a top of 300 and a height of 500 accept
        // raw y strictly between 300 and 800.
        boolean isInWebView = event.getRawY() > webViewLocOnScreen[1] &&
                event.getRawY() < (webViewLocOnScreen[1] + webView.getHeight());

        return isInWebView && webView.isContentOverWidth();
    }
}
