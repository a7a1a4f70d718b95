/*
 * Fetches contacts from the server, either the full list or only those changed since the stored
 * contact update time. It keeps the converted contacts, the server time and, when present, the ids
 * of contacts that still exist. The two static factories pick the mode, and the constructors are
 * private. Before onHandleResponse has run, the getters return an empty list, null ids and a
 * server time of 0.
 */
package com.zalvono.dsmail.model.work;

import android.content.Context;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.net.request.ApiContact;
import com.zalvono.dsmail.net.vos.response.ContactResponseVo;
import com.zalvono.dsmail.providers.util.PropertyUtils;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactFetchWork<Result> extends AbstractApiRequestWork<Result, ContactResponseVo> {

    private List<Contact> mContactList = new ArrayList();
    private Collection<Integer> mExistContactIds;
    /**
     * Fixed at construction. It decides in onPrepareRequestCall whether the stored last-updated
     * time is sent.
     */
    private boolean mUseIncremental = false;
    private long mServerTime = 0L;

    private ContactFetchWork(WorkEnvironment environment, boolean asIncremental) {
        super(environment);
        mUseIncremental = asIncremental;
    }

    private ContactFetchWork(WorkEnvironment environment) {
        this(environment, false);
    }

    public static ContactFetchWork generateInstanceForAll(WorkEnvironment workEnvironment) {
        return new ContactFetchWork(workEnvironment);
    }

    public static ContactFetchWork generateInstanceForChanged(WorkEnvironment workEnvironment) {
        return new ContactFetchWork(workEnvironment, true);
    }

    @Override
    protected ApiRequestCall<ContactResponseVo> onPrepareRequestCall() {
        if (mUseIncremental) {
            Context context = getWorkEnvironment().getContext();
            // The stored time is read when the request is prepared, not when the work is created,
            // so a value saved in between is used.
            long lastUpdatedTime = PropertyUtils.queryContactLastUpdatedTime(context);
            return (new ApiContact().setAsListWithLastModifiedTime(lastUpdatedTime));
        } else {
            return (new ApiContact().setAsList());
        }
    }

    @Override
    protected void onHandleResponse(ContactResponseVo responseVo) {
        super.onHandleResponse(responseVo);
        // Collections2.transform gives a lazy view. addAll copies it, so each Contact is built
        // once here and is not rebuilt on later reads.
        Collection transformed = Collections2.transform(responseVo.getContactList(), vo -> new Contact(vo));
        mContactList.addAll(transformed);
        // If the response carries no ids, the earlier value is kept, which is null on a fresh
        // instance.
        if (responseVo.isWithExistContactIds()) {
            mExistContactIds = responseVo.getExistContactIds();
        }
        // Overwritten on every handled response, so the last response's server time wins.
        mServerTime = responseVo.getServerTime();
    }

    public long getServerTime() {
        return mServerTime;
    }

    public List<Contact> getContactList() {
        return mContactList;
    }

    public Collection<Integer> getExistContactIds() {
        return mExistContactIds;
    }

}
