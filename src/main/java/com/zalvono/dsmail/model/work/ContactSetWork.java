/*
 * Sends an update for the contact with the given id, carrying the new contact data. The id is
 * passed separately from the Contact object, and only the request itself is defined here.
 */
package com.zalvono.dsmail.model.work;

import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.net.request.ApiContact;
import com.zalvono.dsmail.net.vos.response.ContactResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class ContactSetWork<Result> extends AbstractApiRequestWork<Result, ContactResponseVo> {

    private int mContactId;
    private Contact mContact;

    public ContactSetWork(WorkEnvironment environment, int contactId, Contact contact) {
        super(environment);
        mContact = contact;
        mContactId = contactId;
    }

    @Override
    protected ApiRequestCall<ContactResponseVo> onPrepareRequestCall() {
        return (new ApiContact().setAsSet(mContactId, mContact));
    }
}
