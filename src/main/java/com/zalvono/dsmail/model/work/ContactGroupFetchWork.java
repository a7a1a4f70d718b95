/*
 * Fetches the full contact group list from the server and converts each entry to a ContactGroup.
 * The groups accumulate in a list that is read through getContactGroupList. Until a response has
 * been handled, that list is empty.
 */
package com.zalvono.dsmail.model.work;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.ContactGroup;
import com.zalvono.dsmail.net.request.ApiContactGroup;
import com.zalvono.dsmail.net.vos.response.ContactGroupResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactGroupFetchWork<Result> extends AbstractApiRequestWork<Result, ContactGroupResponseVo> {

    private List<ContactGroup> mContactGroupList = new ArrayList();

    public ContactGroupFetchWork(WorkEnvironment environment) {
        super(environment);
    }

    @Override
    protected ApiRequestCall<ContactGroupResponseVo> onPrepareRequestCall() {
        return (new ApiContactGroup().setAsList());
    }

    @Override
    protected void  onHandleResponse(ContactGroupResponseVo responseVo) {
        super.onHandleResponse(responseVo);
        // The lazy Guava view is copied by addAll, so each group is built once. A second handled
        // response appends to the list rather than replacing it.
        Collection transformed = Collections2.transform(responseVo.getContactGroupList(),
                vo -> new ContactGroup(vo));
        mContactGroupList.addAll(transformed);
    }

    public List<ContactGroup> getContactGroupList() {
        return mContactGroupList;
    }
}
