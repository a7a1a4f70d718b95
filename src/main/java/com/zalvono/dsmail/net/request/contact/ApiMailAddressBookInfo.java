/*
 * Builds the info call for the mail address book API. setAsGetInfo selects getinfo and returns a
 * call typed to its response, sending no parameters and setting no version computer.
 */
package com.zalvono.dsmail.net.request.contact;

import com.zalvono.dsmail.net.vos.response.contact.MailAddressBookInfoGetInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiMailAddressBookInfo extends ApiBaseMailAddressBookRequest {

    private static final String API_NAME = "SYNO.AddressBook.Info";

    private static final String METHOD_NAME_GET_INFO = "getinfo";

    public ApiMailAddressBookInfo() {
        super(API_NAME);
    }

    public ApiRequestCall<MailAddressBookInfoGetInfoResponseVo> setAsGetInfo() {
        setApiMethod(Method.GET_INFO);

        return generateCall(MailAddressBookInfoGetInfoResponseVo.class);
    }

    /**
     * Holds getinfo as the only method; toString returns that wire name.
     */
    private enum Method implements AbstractApiRequest.Method {
        GET_INFO(METHOD_NAME_GET_INFO),
        ;

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
