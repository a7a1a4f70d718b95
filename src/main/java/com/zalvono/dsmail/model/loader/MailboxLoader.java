/*
 * Loads the mailbox tree on a background thread through the support loader framework. While
 * started, it observes the mailbox manager, and each change calls onContentChanged, so a reload
 * follows, throttled to one per second. The last loaded tree is cached and delivered at once on
 * restart, and onReset clears it.
 */
package com.zalvono.dsmail.model.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zalvono.dsmail.model.data.MailboxTree;
import com.zalvono.dsmail.model.runtime.MailboxManager;

public class MailboxLoader extends AsyncTaskLoader<MailboxTree> {

    private MailboxManager mMailboxManager;

    private MailboxManager.OnMailboxChangedObserver mMailboxChangedObserver = () -> {
        onContentChanged();
    };

    private MailboxTree mMailboxTree;

    public MailboxLoader(Context context, MailboxManager mailboxManager) {
        super(context);
        mMailboxManager = mailboxManager;
        // Deliveries are spaced at least 1000 ms apart.
        setUpdateThrottle(1000);
    }

    @Override
    public MailboxTree loadInBackground() {
        MailboxTree loadedMailboxTree = mMailboxManager.queryMailboxTree();
        // The queried tree is passed to the MailboxTree constructor, and the new tree is cached
        // for later starts.
        mMailboxTree = new MailboxTree(loadedMailboxTree);
        return mMailboxTree;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        mMailboxManager.addMailboxChangedObserver(mMailboxChangedObserver);
        if (mMailboxTree != null) {
            deliverResult(mMailboxTree);
        }
        // Unlike LabelLoader, a cached tree is reused on start unless a change came in while
        // stopped.
        if (takeContentChanged() || mMailboxTree == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        mMailboxManager.removeMailboxChangedObserver(mMailboxChangedObserver);
    }

    @Override
    public void onCanceled(MailboxTree mailboxTree) {
        super.onCanceled(mailboxTree);
    }

    @Override
    protected void onReset() {
        super.onReset();
        mMailboxTree = null;
        // Unregisters the mailbox observer as well, since onStopLoading holds that step.
        onStopLoading();
    }
}
