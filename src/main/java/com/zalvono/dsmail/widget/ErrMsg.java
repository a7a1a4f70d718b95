/*
 * Collects a dialog's title, message and button settings through chained setters, and only builds
 * and shows the dialog when show is called. The resource-id overloads resolve their strings
 * through the stored context when the setter is called. A button is added only if a listener other
 * than the internal no-op was supplied. show requires the context to be an Activity.
 */
package com.zalvono.dsmail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class ErrMsg {
    private String mTitle;
    private String mMessage;
    private String mPosTitle;
    private String mNegTitle;
    private Context mContext;

    private DialogInterface.OnClickListener onNegClickListener;
    private DialogInterface.OnClickListener onPosClickListener;
    /**
     * Sentinel that show compares by identity to tell whether a button was ever set up.
     */
    private DialogInterface.OnClickListener dummyClickListener;

    public ErrMsg(Context context) {
        mContext = context;

        dummyClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        onNegClickListener = dummyClickListener;
        onPosClickListener = dummyClickListener;
    }

    public ErrMsg setTitle(int resId) {
        mTitle = mContext.getString(resId);
        return this;
    }

    public ErrMsg setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ErrMsg setMessage(int resId) {
        mMessage = mContext.getString(resId);
        return this;
    }

    public ErrMsg setMessage(String message) {
        mMessage = message;
        return this;
    }

    public ErrMsg setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getString(resId), listener);
    }

    /**
     * Passing a null listener still counts as set up, because only the no-op sentinel suppresses
     * the button.
     */
    public ErrMsg setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPosTitle = text;
        onPosClickListener = listener;
        return this;
    }

    public ErrMsg setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getString(resId), listener);
    }

    public ErrMsg setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegTitle = text;
        onNegClickListener = listener;
        return this;
    }

    public void show() {
        // The cast throws ClassCastException for a context that is not an Activity. An Activity
        // that is finishing gets no dialog.
        if (((Activity) mContext).isFinishing()) return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

        // A null or empty title or message is left out rather than shown blank.
        if (!TextUtils.isEmpty(mTitle)) {
            dialogBuilder.setTitle(mTitle);
        }

        if (!TextUtils.isEmpty(mMessage)) {
            dialogBuilder.setMessage(mMessage);
        }

        // If neither button was set up, the dialog is built with no buttons at all.
        if (onPosClickListener != dummyClickListener) {
            dialogBuilder.setPositiveButton(mPosTitle, onPosClickListener);
        }

        if (onNegClickListener != dummyClickListener) {
            dialogBuilder.setNegativeButton(mNegTitle, onNegClickListener);
        }

        dialogBuilder.create().show();
    }
}
