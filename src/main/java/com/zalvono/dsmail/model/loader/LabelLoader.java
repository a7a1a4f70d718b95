/*
 * Loads the label list on a background thread through the support loader framework. While started,
 * it observes the label manager, and each label change calls onContentChanged, so the framework
 * reloads, throttled to one run per second. The last loaded list is cached so a restart delivers
 * it at once, and onReset clears it.
 */
package com.zalvono.dsmail.model.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zalvono.dsmail.model.data.Label;
import com.zalvono.dsmail.model.runtime.LabelManager;

import java.util.ArrayList;
import java.util.List;

public class LabelLoader extends AsyncTaskLoader<List<Label>> {

    private LabelManager mLabelManager;

    private LabelManager.OnLabelChangedObserver mLabelChangedObserver = new LabelManager.OnLabelChangedObserver() {
        @Override
        public void onLabelChanged() {
            onContentChanged();
        }
    };

    private List<Label> mLabelList;

    public LabelLoader(Context context, LabelManager labelManager) {
        super(context);
        mLabelManager = labelManager;
        // Throttle in milliseconds: loads finishing within 1000 ms of the last delivery are held
        // back.
        setUpdateThrottle(1000);
    }

    @Override
    public List<Label> loadInBackground() {
        List<Label> SystemLabelList = mLabelManager.queryLabelList();
        // Stored so onStartLoading can redeliver it without querying again.
        mLabelList = new ArrayList<>(SystemLabelList);
        return mLabelList;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        mLabelManager.addLabelChangedObserver(mLabelChangedObserver);
        if (mLabelList != null) {
            deliverResult(mLabelList);
        }
        // An empty cached list also forces a reload, so a start with no labels always queries
        // again.
        if (takeContentChanged() || mLabelList == null || mLabelList.isEmpty()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        mLabelManager.removeLabelChangedObserver(mLabelChangedObserver);
    }

    @Override
    public void onCanceled(List<Label> labelList) {
        super.onCanceled(labelList);
    }

    @Override
    protected void onReset() {
        super.onReset();
        mLabelList = null;
        // Calling onStopLoading here unregisters the label observer, so a reset loader stops
        // reacting to changes.
        onStopLoading();
    }
}
