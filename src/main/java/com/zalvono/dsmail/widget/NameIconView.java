/*
 * Round avatar drawn as a colored oval with the upper-cased first character of the name, also
 * usable as a Checkable selection marker. setEmail picks the character and the fill color. In
 * selection mode a checked icon draws the selected paint and optional drawable, while an unchecked
 * one draws a faded oval with the character. Outside selection mode it draws the full oval, plus
 * the character when text is shown. State setters post an invalidate, except the mode setters.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.EmailAddress;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.util.Utilities;
import com.zalvono.sylib.utilities.util.AvatarColorUtil;

public class NameIconView extends View implements Checkable {

    private static enum Mode {
        Normal,
        Selection,
    }

    private Paint mPaint;
    private Paint mSelectedPaint;
    private TextPaint mTextPaint;
    private Drawable mSelectedDrawable;
    private int mTextSize;
    private boolean mShowText = true;
    private String mText;
    private boolean mChecked = false;
    private Mode mMode = Mode.Normal;

    public NameIconView(Context context) {
        this(context, null);
    }

    public NameIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NameIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();

        // Only attributes present in the XML appear in the loop. Index 0 is read as the selected
        // drawable and index 1 as the text size, following the order of the NameIcon styleable
        // array.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NameIcon, 0, 0);
        int n = a.getIndexCount();
        for(int i=0; i<n; ++i) {
            int attr = a.getIndex(i);
            switch(attr) {
                case 0: // selected drawable
                    mSelectedDrawable = a.getDrawable(attr);
                    break;

                case 1: // text size
                    // mTextSize is still 0 here, so 0 is the fallback; without this attribute the
                    // text paint keeps its default size.
                    mTextSize = a.getDimensionPixelSize(attr, mTextSize);
                    mTextPaint.setTextSize(mTextSize);
                    break;
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(Color.BLACK);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The oval fills the view inside its padding: a 48x48 view with 4 padding on each side
        // gives an oval from (4,4) to (44,44).
        RectF oval = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if(isModeSelection()) {
            if(isChecked()) {
                canvas.drawOval(oval, mSelectedPaint);
                if(mSelectedDrawable != null) {
                    mSelectedDrawable.setBounds((int) oval.left, (int) oval.top, (int) oval.right, (int) oval.bottom);
                    mSelectedDrawable.draw(canvas);
                }
            } else {
                final int alpha = mPaint.getAlpha();
                // An alpha of 90 out of 255 draws the unchecked oval at about a third opacity. The
                // previous alpha is restored right after, so normal mode is not affected.
                mPaint.setAlpha(90); // semi-transparent
                canvas.drawOval(oval, mPaint);
                mPaint.setAlpha(alpha);
                if(mShowText && mText != null) {
                    final int textCenterX = (int) oval.centerX();
                    // ascent is negative, so this places the baseline to center the glyphs
                    // vertically: with ascent -30, descent 8 and center 50, the baseline is 50 -
                    // (-22 / 2) = 61.
                    final int textCenterY = (int) (oval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2);
                    canvas.drawText(mText, textCenterX, textCenterY, mTextPaint);
                }
            }
        } else {
            canvas.drawOval(oval, mPaint);
            if(mShowText && mText != null) {
                final int textCenterX = (int) oval.centerX();
                final int textCenterY = (int) (oval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2);
                canvas.drawText(mText, textCenterX, textCenterY, mTextPaint);
            }
        }
    }

    //region ----- Public API -----
    public void setShowText(boolean showText) {
        mShowText = showText;
        postInvalidate();
    }

    public void setEmail(EmailAddress email) {
        String name = "";
        String address = "";
        if (email != null) {
            name = email.getName();
            address = email.getAddress();
        }

        // With a null email, both name and address stay empty strings and are still passed on for
        // the character and the color.
        mText = Utilities.getFirstChar(name).toUpperCase();
        setColor(getColor(address));
        postInvalidate();
    }

    private int getColor(String address) {
        // Addresses of the current account get a fixed resource color; others get a color chosen
        // by AvatarColorUtil from the address.
        if (StatusManager.getAccountManagerInstance().isSelf(address)) {
            return getContext().getResources().getColor(R.color.current_account_color);
        } else {
            return AvatarColorUtil.getAvatarColor(address, getContext());
        }
    }

    private void setColor(int color) {
        mPaint.setColor(color);
        postInvalidate();
    }

    public void setModeAsNormal() {
        mMode = Mode.Normal;
    }
    public void setModeAsSelection() {
        mMode = Mode.Selection;
    }
    //endregion

    //region ----- Private API -----
    private boolean isModeSelection() {
        return mMode == Mode.Selection;
    }
    //endregion

    //region ----- Implements
    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        postInvalidate();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
    //endregion
}
