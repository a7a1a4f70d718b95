/*
 * Stand-in for me.relex:photodraweeview (PhotoDraweeView), which Maven Central does not serve.
 * Only the members the app calls: a Fresco SimpleDraweeView that reports single taps, zooms with
 * a pinch (1x to 3x, around the pinch point) or a double tap, and pans while zoomed. update()
 * takes the size of the image that is shown and resets the zoom.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private OnViewTapListener mOnViewTapListener;
    private int mImageWidth;
    private int mImageHeight;
    private float mScale = MIN_SCALE;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles between 1x and 2x (MAX_SCALE / 1.5), whereas the library
                // steps up through a medium and then the maximum scale before going back to the
                // minimum.
                setZoom(mScale > MIN_SCALE ? MIN_SCALE : MAX_SCALE / 1.5f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= MIN_SCALE) {
                    return false;
                }
                setTranslationX(clampTranslation(getTranslationX() - distanceX, getWidth()));
                setTranslationY(clampTranslation(getTranslationY() - distanceY, getHeight()));
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    /** Takes the size of the image shown and resets the zoom. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mImageWidth = imageInfoWidth;
        mImageHeight = imageInfoHeight;
        if (imageInfoWidth > 0 && imageInfoHeight > 0) {
            setAspectRatio((float) imageInfoWidth / imageInfoHeight);
        }
        setZoom(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
    }

    private void setZoom(float scale, float focusX, float focusY) {
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setPivotX(focusX);
        setPivotY(focusY);
        // Scales and moves the view itself rather than the drawn image, so a zoomed view draws
        // beyond its own bounds, whereas the library applies a matrix to the image inside the
        // view.
        setScaleX(mScale);
        setScaleY(mScale);
        if (mScale <= MIN_SCALE) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    private float clampTranslation(float translation, int size) {
        float max = size * (mScale - 1) / 2;
        return Math.max(-max, Math.min(max, translation));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled = mGestureDetector.onTouchEvent(event) || handled;
        if (mScale > MIN_SCALE && getParent() != null) {
            // While zoomed, the pager must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }
}
