/*
 * Sends a single contact to the server as a create request. No response handling or result is
 * defined here.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.net.request.ApiContact;
import com.zalvono.dsmail.net.vos.response.ContactResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class ContactCreateWork<Result> extends AbstractApiRequestWork<Result, ContactResponseVo> {

    private Contact mContact;

    public ContactCreateWork(WorkEnvironment environment, Contact contact) {
        super(environment);
        mContact = contact;
    }

    @Override
    protected ApiRequestCall<ContactResponseVo> onPrepareRequestCall() {
        return (new ApiContact().setAsCreate(mContact));
    }
}
