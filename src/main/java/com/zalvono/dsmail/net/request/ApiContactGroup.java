/*
 * Builds the list call of the address book contact group API. The constructor fixes the API name
 * and takes the version-1 rule from the address book base. setAsList sets the method and source,
 * then returns a call whose reply is parsed as ContactGroupResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.ContactGroupResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiContactGroup extends ApiBaseAddressBookRequest {

    private static final String API_NAME = "SYNO.AddressBook.ContactGroup";
    private static final String METHOD_NAME_LIST = "list";

    // param keys
    private static final String PARAM_KEY_SOURCE = "source";

    // param values
    private static final String PARAM_KEY_SOURCE__VALUE_ALL = "all";

    private enum Method implements AbstractApiRequest.Method {

        LIST(METHOD_NAME_LIST);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiContactGroup() {
        super(API_NAME);
    }

    /**
     * source is fixed to "all", and no other parameters are sent.
     */
    public ApiRequestCall<ContactGroupResponseVo> setAsList() {
        setApiMethod(Method.LIST);
        putParam(PARAM_KEY_SOURCE, PARAM_KEY_SOURCE__VALUE_ALL);
        return generateCall(ContactGroupResponseVo.class);
    }
}
