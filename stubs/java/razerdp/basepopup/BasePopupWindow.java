/*
 * Stand-in for the BasePopup library (razerdp.basepopup, BasePopupWindow): Maven Central serves
 * only its 3.1 builds (io.github.razerdp:BasePopup), where a popup sets its content view instead
 * of overriding onCreateContentView as the app's popups do. Only the members the app calls. It shows the content in a full-window
 * android.widget.PopupWindow and plays the show and dismiss animations on the animate view.
 */
package razerdp.basepopup;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private final Context mContext;
    private final View mContentView;
    private final PopupWindow mPopupWindow;
    private View mDisplayAnimateView;
    private Animation mShowAnimation;
    private Animation mDismissAnimation;
    private boolean mIsDismissing = false;

    public BasePopupWindow(Context context, int width, int height) {
        mContext = context;
        mContentView = onCreateContentView();
        mPopupWindow = new PopupWindow(mContentView, width, height, true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsDismissing = false;
                BasePopupWindow.this.onDismiss();
            }
        });
        onViewCreated(mContentView);
    }

    public abstract View onCreateContentView();

    public void onViewCreated(View contentView) {
    }

    public View onCreateAnimateView() {
        return mContentView;
    }

    public Animation onCreateShowAnimation() {
        return null;
    }

    public Animation onCreateDismissAnimation() {
        return null;
    }

    public void onDismiss() {
    }

    public Context getContext() {
        return mContext;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public void setShowAnimation(Animation showAnimation) {
        mShowAnimation = showAnimation;
    }

    public void setDismissAnimation(Animation dismissAnimation) {
        mDismissAnimation = dismissAnimation;
    }

    public Animation getShowAnimation() {
        return mShowAnimation != null ? mShowAnimation : onCreateShowAnimation();
    }

    /** Animator-based show animations are not supported here: always null. */
    public Animator getShowAnimator() {
        return null;
    }

    public View getDisplayAnimateView() {
        if (mDisplayAnimateView == null) {
            mDisplayAnimateView = onCreateAnimateView();
        }
        return mDisplayAnimateView;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public int getPopupGravity() {
        return Gravity.NO_GRAVITY;
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void showPopupWindow(View anchorView) {
        View animateView = getDisplayAnimateView();
        Animation animation = getShowAnimation();
        if (animation != null && animateView != null) {
            animateView.clearAnimation();
            animateView.startAnimation(animation);
        }
        // Only the anchor's root view is used, and the gravity and offsets are fixed, so the popup
        // always opens at the window's top-left, whereas the library places it from the anchor
        // view with a gravity and offsets that can be set.
        mPopupWindow.showAtLocation(anchorView.getRootView(), getPopupGravity(), getOffsetX(), getOffsetY());
    }

    public void dismiss() {
        dismiss(true);
    }

    public void dismiss(boolean animateDismiss) {
        if (!mPopupWindow.isShowing() || mIsDismissing) {
            return;
        }
        View animateView = getDisplayAnimateView();
        Animation animation = mDismissAnimation != null ? mDismissAnimation : onCreateDismissAnimation();
        if (!animateDismiss || animation == null || animateView == null) {
            mPopupWindow.dismiss();
            return;
        }
        mIsDismissing = true;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                mPopupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        animateView.clearAnimation();
        animateView.startAnimation(animation);
    }
}
