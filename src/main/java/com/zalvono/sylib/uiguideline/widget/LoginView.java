package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.sylib.uiguideline.R;

/**
 * Root of a login screen layout. Besides the login fields it holds the app logo
 * ({@code logo_top}), the setting button ({@code login_setting}), the offline entry
 * ({@code login_offline}) and the help button ({@code login_help}).
 */
public class LoginView extends LinearLayout {

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the app's logo; a missing logo view is left alone.
     */
    public void setImageViewAppLogo(Drawable drawable) {
        ImageView logo = findViewById(R.id.logo_top);
        if (logo != null) {
            logo.setImageDrawable(drawable);
        }
    }

    public ImageView getSetting() {
        return findViewById(R.id.login_setting);
    }

    public TextView getOffline() {
        return findViewById(R.id.login_offline);
    }

    public ImageView getHelp() {
        return findViewById(R.id.login_help);
    }
}
