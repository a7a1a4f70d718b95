/*
 * Runs connection recovery as JobIntentService work: each enqueued item builds a fresh
 * RecoverConnectionManager and hands it the history record the subclass supplies.
 */
package com.zalvono.sylib.switchaccount.login.ui.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.RecoverConnectionManager;

public abstract class AbstractRecoverConnectionService extends JobIntentService
                                                       implements RecoverConnectionManager.CallBack {

    public abstract HistoryRecord getHistoryRecord();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The service passes itself both as the context and as the
        // RecoverConnectionManager.CallBack it implements, so the manager reports back through
        // this service's own callback methods.
        RecoverConnectionManager manager = new RecoverConnectionManager(this, this);
        HistoryRecord record = getHistoryRecord();
        manager.recoverConnection(record);
    }
}
