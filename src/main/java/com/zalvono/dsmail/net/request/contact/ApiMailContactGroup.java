/*
 * Builds a request to the contact-group API that lists groups with the source parameter set to
 * "all". The constructor binds the API name. setAsList then sets the list method, adds the source
 * parameter, and returns a call whose result is typed as MailContactGroupResponseVo.
 */
package com.zalvono.dsmail.net.request.contact;

import com.zalvono.dsmail.net.vos.response.contact.MailContactGroupResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

/**
 * The contact group API.
 *
 * List the contact group.
 */
public class ApiMailContactGroup extends ApiBaseMailAddressBookRequest {
    public  static final String API_NAME                                = "SYNO.AddressBook.ContactGroup";
    private static final String PARAM_KEY_SOURCE                        = "source";
    private static final String PARAM_KEY_SOURCE__VALUE_ALL             = "all";
    private static final String METHOD_NAME_LIST                        = "list";

    /**
     * Each constant's toString gives its method name, so LIST prints as "list".
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST)
        ;
        private String value;
        Method(String method) { value = method; }
        public String toString() {
            return this.value;
        }
    }

    public ApiMailContactGroup() {
        super(API_NAME);
    }

    public ApiRequestCall<MailContactGroupResponseVo> setAsList() {
        setApiMethod(Method.LIST);
        putParam(PARAM_KEY_SOURCE, PARAM_KEY_SOURCE__VALUE_ALL);
        return generateCall(MailContactGroupResponseVo.class);
    }
}
