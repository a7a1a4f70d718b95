/*
 * Builds contacts label calls: listing labels, and adding or removing one contact as a member. The
 * two member calls, named for starring, send the contact id as a one-element list with
 * apply_default set to true. All three calls pin version 2.
 */
package com.zalvono.dsmail.net.request.contact;

import com.zalvono.dsmail.net.vos.response.contact.ContactLabelListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collections;

public class ApiContactLabel extends ApiBaseContactRequest {
    private static final String API_NAME = "SYNO.Contacts.Label";

    private static final String METHOD_NAME_LIST = "list";
    private static final String METHOD_NAME_ADD_MEMBER = "add_member";
    private static final String METHOD_NAME_REMOVE_MEMBER = "remove_member";

    private static final String PARAM_KEY_CONTACT_IDS = "contact_ids";
    private static final String PARAM_KEY_APPLY_DEFAULT = "apply_default";

    public ApiContactLabel() {
        super(API_NAME);
    }

    /**
     * Lists labels with no parameters at pinned version 2.
     */
    public ApiRequestCall<ContactLabelListResponseVo> setAsList() {
        setApiMethod(Method.LIST);

        setVersionComputer((api -> 2));

        return generateCall(ContactLabelListResponseVo.class);
    }

    /**
     * Adds one contact as a label member. Only contact_ids, as a one-element list, and
     * apply_default are sent, with no label id.
     */
    public ApiRequestCall<BasicResponseVo> setAsAddMemberStar(int contactId) {
        setApiMethod(Method.ADD_MEMBER);

        setVersionComputer((api -> 2));

        putParam(PARAM_KEY_CONTACT_IDS, Collections.singletonList(contactId));
        putParam(PARAM_KEY_APPLY_DEFAULT, true);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Mirrors the add call with the remove method; the parameters are the same, so only the method
     * name differs.
     */
    public ApiRequestCall<BasicResponseVo> setAsRemoveMemberStar(int contactId) {
        setApiMethod(Method.REMOVE_MEMBER);

        setVersionComputer((api -> 2));

        putParam(PARAM_KEY_CONTACT_IDS, Collections.singletonList(contactId));
        putParam(PARAM_KEY_APPLY_DEFAULT, true);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Maps list, add_member and remove_member to the wire names returned by toString.
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
        ADD_MEMBER(METHOD_NAME_ADD_MEMBER),
        REMOVE_MEMBER(METHOD_NAME_REMOVE_MEMBER),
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
