/*
 * Looks up contacts matching one email address on the server and returns them as the work's
 * result. The address is lower-cased in the constructor, and the search request is built from that
 * one-element list. A successful response is converted in onHandleResponse, and onSetResult hands
 * the list to the status handler.
 */
package com.zalvono.dsmail.model.work;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.model.data.EmailAddress;
import com.zalvono.dsmail.net.request.ApiContact;
import com.zalvono.dsmail.net.vos.ContactVo;
import com.zalvono.dsmail.net.vos.response.ContactResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactSearchAndFetchWork extends AbstractApiRequestWork<List<Contact>, ContactResponseVo> {

    private List<String> mEmailList = new ArrayList<>();
    private List<Contact> mContactList = new ArrayList();

    public ContactSearchAndFetchWork(WorkEnvironment environment, EmailAddress emailAddress) {
        super(environment);
        // Locale.ROOT keeps lower-casing independent of the device language. Under a Turkish
        // locale, for example, "I" would otherwise become a dotless i.
        mEmailList.add(emailAddress.getAddress().toLowerCase(Locale.ROOT));
    }

    @Override
    protected ApiRequestCall<ContactResponseVo> onPrepareRequestCall() {
        return (new ApiContact().setAsListBySearch(mEmailList));
    }

    @Override
    protected void onHandleResponse(ContactResponseVo responseVo) {
        super.onHandleResponse(responseVo);
        // On an unsuccessful response nothing is added, so the handler receives an empty list
        // rather than null.
        if (responseVo.isSuccess()) {
            List<ContactVo> vos = responseVo.getContactList();
            // The lazy transformed view is copied into the list here, so each Contact is created
            // once.
            mContactList.addAll(Collections2.transform(vos, contactVo -> new Contact(contactVo)));
        }
    }

    private List<Contact> getContactList() {
        return mContactList;
    }

    @Override
    protected void  onSetResult(WorkStatusHandler<List<Contact>> handler) {
        super.onSetResult(handler);
        handler.setResult(getContactList());
    }

}
