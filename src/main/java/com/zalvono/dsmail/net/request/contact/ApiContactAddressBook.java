/*
 * Builds the address book list call for the contacts API. It asks the server to hide unaccepted
 * address books and returns a call typed to the address book list response.
 */
package com.zalvono.dsmail.net.request.contact;

import com.zalvono.dsmail.net.vos.response.contact.ContactAddressBookListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiContactAddressBook extends ApiBaseContactRequest {
    private static final String API_NAME = "SYNO.Contacts.Addressbook";

    private static final String METHOD_NAME_LIST = "list";

    private static final String PARAM_KEY__HIDE_UNACCEPTED = "hide_unaccepted";

    public ApiContactAddressBook() {
        super(API_NAME);
    }

    /**
     * Unlike the other contact requests, this one sets no version computer.
     */
    public ApiRequestCall<ContactAddressBookListResponseVo> setAsList() {
        setApiMethod(Method.LIST);
        putParam(PARAM_KEY__HIDE_UNACCEPTED, true);

        return generateCall(ContactAddressBookListResponseVo.class);
    }

    /**
     * Holds list as the only method; toString returns it as the wire name.
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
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
