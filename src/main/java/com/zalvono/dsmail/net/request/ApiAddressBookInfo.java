/*
 * Builds the getinfo call of the address book info API. The constructor fixes the API name and
 * takes the version rule from the address book base. setAsGetInfo then picks the method and
 * returns a call whose reply is parsed as AddressBookInfoGetInfoResponseVo.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.AddressBookInfoGetInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

public class ApiAddressBookInfo extends ApiBaseAddressBookRequest {

    private static final String API_NAME = "SYNO.AddressBook.Info";
    private static final String METHOD_NAME_GET_INFO = "getinfo";

    /**
     * Each constant carries the method name string, and toString returns that string unchanged.
     */
    private enum Method implements AbstractApiRequest.Method {

        GET_INFO(METHOD_NAME_GET_INFO);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiAddressBookInfo() {
        super(API_NAME);
    }

    /**
     * No parameters are put; only the method is set before the call is generated.
     */
    public ApiRequestCall<AddressBookInfoGetInfoResponseVo> setAsGetInfo() {
        setApiMethod(Method.GET_INFO);
        return generateCall(AddressBookInfoGetInfoResponseVo.class);
    }
}
