/*
 * Defines a request work that asks the server for address book information through
 * ApiMailAddressBookInfo in its get-info mode. It expects a MailAddressBookInfoGetInfoResponseVo
 * back and declares Kotlin's Unit as its result type.
 */
package com.zalvono.dsmail.model.work.contact;

import com.zalvono.dsmail.net.request.contact.ApiMailAddressBookInfo;
import com.zalvono.dsmail.net.vos.response.contact.MailAddressBookInfoGetInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import kotlin.Unit;

public class MailAddressBookGetInfoWork extends AbstractApiRequestWork<Unit, MailAddressBookInfoGetInfoResponseVo> {
    public MailAddressBookGetInfoWork(WorkEnvironment environment) {
        super(environment);
    }

    @Override
    protected ApiRequestCall<MailAddressBookInfoGetInfoResponseVo> onPrepareRequestCall() {
        return new ApiMailAddressBookInfo().setAsGetInfo();
    }
}
