/*
 * Runs background server steps one after another, using one of two factory step lists: one for
 * plain background runs and one for a background-to-foreground switch. The constructor filters the
 * requested step types into mWorkTypeList, whose size is the step count. onPrepareRequestWork
 * builds the work for each index, and onDoneRequestWork reads its result. The only result kept is
 * the list of failed sync actions, published once through a SingleSubject that callers can observe
 * or poll.
 */
package com.zalvono.dsmail.model.work;

import android.content.Context;
import android.util.Pair;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.injection.component.UserComponent;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.model.pgp.PgpKeyManager;
import com.zalvono.dsmail.model.preference.PushPreferenceUtils;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.sync.SyncAction;
import com.zalvono.dsmail.model.work.contact.ContactFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.contact.MailContactAllFetchAndUpdateWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.model.work.pgp.PgpKeyListWork;
import com.zalvono.dsmail.model.work.pgp.PgpSettingGetWork;
import com.zalvono.dsmail.model.work.sticker.StickerComplexWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.DummyWork;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundAllWork extends AbstractSequentialWork {
    // @formatter:off
    private static enum WorkType {
        PushNotificationPair,
        RetryUnPair,
        SyncAction,
        WorkingInfo,
        ContactInfo,
        DataSourceUpdate,
        FetchPgpSettings,
        FetchPgpKeys,
        Sticker
    }
    // @formatter:on

    private final MailWorkEnvironment mWorkEnvironment;

    /**
     * Filtered step list. Every index passed to the prepare and done callbacks points into it, so
     * it must not change after construction.
     */
    private final List<WorkType> mWorkTypeList;
    private List<Pair<SyncAction, Boolean>> mSyncActionList;

    private DataSourceInfo mDataSourceInfo;

    /**
     * Gets its value at most once: in the constructor when there are no actions, or when the
     * SyncAction step finishes, and that step exists only when there are actions.
     */
    private final SingleSubject<List<Pair<SyncAction, Boolean>>> mSubjectFailedActionList = SingleSubject
            .create();

    private BackgroundAllWork(MailWorkEnvironment environment,
            List<WorkType> workTypeList,
            DataSourceInfo updateInfo,
            List<Pair<SyncAction, Boolean>> actionList) {
        super(environment);

        mWorkEnvironment = environment;

        // With no actions the SyncAction step is dropped below, so the subject must be completed
        // here or it would never get a value.
        if (actionList.isEmpty()) {
            mSubjectFailedActionList.onSuccess(Collections.emptyList());
        }

        // Copies the list so that later changes to the caller's list do not reach the sync step.
        mSyncActionList = new ArrayList<>(actionList);

        mWorkTypeList = new ArrayList<>();

        // Skip the sync and data source steps when there is nothing to do for them
        for (WorkType it : workTypeList) {
            // Example: with no actions and a null updateInfo, the seven bg-to-fg types shrink to
            // five steps: RetryUnPair, WorkingInfo, ContactInfo, FetchPgpSettings, Sticker.
            switch (it) {
            case SyncAction: {
                if (!actionList.isEmpty()) {
                    mWorkTypeList.add(WorkType.SyncAction);
                }
            }
                break;
            case DataSourceUpdate: {
                if (updateInfo != null) {
                    mWorkTypeList.add(WorkType.DataSourceUpdate);
                }
            }
                break;
            default: {
                mWorkTypeList.add(it);
            }
                break;
            }
        }

        mDataSourceInfo = updateInfo;
    }

    public static BackgroundAllWork generateInstanceForBackground(MailWorkEnvironment environment,
            DataSourceInfo updateInfo,
            List<Pair<SyncAction, Boolean>> actionList) {
        final Context context = environment.getContext();

        final List<WorkType> workTypeList;
        {
            workTypeList = new ArrayList<>();

            // Pairing is added only when the preference check asks for it. This list holds up to
            // seven steps, including FetchPgpKeys but not ContactInfo.
            if (PushPreferenceUtils.checkToDoBackgroundPair(context)) {
                workTypeList.add(WorkType.PushNotificationPair);
            }

            workTypeList.add(WorkType.SyncAction);
            workTypeList.add(WorkType.WorkingInfo);
            workTypeList.add(WorkType.DataSourceUpdate);
            workTypeList.add(WorkType.FetchPgpSettings);
            workTypeList.add(WorkType.FetchPgpKeys);
            workTypeList.add(WorkType.Sticker);
        }

        BackgroundAllWork work = new BackgroundAllWork(environment, workTypeList, updateInfo,
                actionList);
        return work;
    }

    public static BackgroundAllWork generateInstanceForBgToFg(MailWorkEnvironment environment,
            DataSourceInfo updateInfo,
            List<Pair<SyncAction, Boolean>> actionList) {
        final List<WorkType> workTypeList;
        {
            workTypeList = new ArrayList<>();

            // Unlike the background list, this one starts with RetryUnPair, adds ContactInfo and
            // leaves out FetchPgpKeys.
            workTypeList.add(WorkType.RetryUnPair);
            workTypeList.add(WorkType.SyncAction);
            workTypeList.add(WorkType.WorkingInfo);
            workTypeList.add(WorkType.ContactInfo);
            workTypeList.add(WorkType.DataSourceUpdate);
            workTypeList.add(WorkType.FetchPgpSettings);
            workTypeList.add(WorkType.Sticker);
        }

        BackgroundAllWork work = new BackgroundAllWork(environment, workTypeList, updateInfo,
                actionList);
        return work;
    }

    @Override
    protected int getWorkCount() {
        // Counted after filtering, so it matches the indexes used in the callbacks.
        return mWorkTypeList.size();
    }

    @Override
    protected AbstractWork onPrepareRequestWork(int index, AbstractWork work) {
        // Read on each call. When it is null, the PGP key step becomes a DummyWork.
        UserComponent userComponent = App.getInstance().getUserComponent();

        MailWorkEnvironment environment = mWorkEnvironment;

        AbstractWork nextWork = null;

        // Each step type maps to one work. Where a feature is unsupported or no user component
        // exists, a DummyWork fills the slot so the step count fixed at construction still holds.
        final WorkType workType = mWorkTypeList.get(index);
        switch (workType) {
        case PushNotificationPair:
            if (MailPlusServerInfoManager.isSupportPersonalNotification()) {
                nextWork = new PersonalNotificationMobilePairComplexWork(environment);
            } else {
                nextWork = new DummyWork<>(environment);
            }
            break;
        case RetryUnPair:
            nextWork = new RetryUnPairWork(environment);
            break;
        case SyncAction:
            nextWork = new BackgroundActionWork(environment, mSyncActionList);
            break;
        case WorkingInfo:
            nextWork = new WorkingInfoFetchNewWork(environment);
            break;
        case ContactInfo:
            // Servers with the contact package use the contact fetch, and others fall back to the
            // mail contact fetch.
            if (MailPlusServerInfoManager.isSupportContactPackage()) {
                nextWork = new ContactFetchAndUpdateWork(environment);
            } else {
                nextWork = new MailContactAllFetchAndUpdateWork(environment);
            }
            break;
        case DataSourceUpdate:
            nextWork = new DataSourceUpdateToLatestWork(environment, mDataSourceInfo);
            break;
        case FetchPgpKeys:
            if (userComponent != null) {
                final PgpKeyManager keyManager = userComponent.pgpKeyManager();
                nextWork = new PgpKeyListWork(environment, keyManager);
            } else {
                nextWork = new DummyWork<>(environment);
            }
            break;
        case FetchPgpSettings:
            nextWork = new PgpSettingGetWork(environment);
            break;
        case Sticker:
            nextWork = new StickerComplexWork(environment);
            break;
        default:
            nextWork = new DummyWork<>(environment);
            break;
        }
        return nextWork;
    }

    @Override
    protected boolean onDoneRequestWork(int index, AbstractWork work) {
        final WorkType workType = mWorkTypeList.get(index);
        switch (workType) {
        case SyncAction:
            // The cast holds because onPrepareRequestWork creates a BackgroundActionWork for every
            // SyncAction index.
            BackgroundActionWork typedWork = (BackgroundActionWork) work;
            mSubjectFailedActionList.onSuccess(typedWork.getFailedActionList());
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Emits the failed actions once they are known. An empty list arrives at once when there were
     * no actions.
     */
    public Single<List<Pair<SyncAction, Boolean>>> getSingleFailedActionList() {
        return mSubjectFailedActionList;
    }

    public boolean isSyncActionUnFinished() {
        // True until the subject has a value, so it is false from construction when no actions
        // were given.
        return !mSubjectFailedActionList.hasValue();
    }
}
