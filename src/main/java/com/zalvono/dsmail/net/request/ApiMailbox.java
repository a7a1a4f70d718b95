/*
 * Builds requests for the SYNO.MailClient.Mailbox web API: listing real and virtual mailboxes,
 * creating them, changing a mailbox's name or parent, subscribing by folder path, and deleting.
 * Each setAs method chooses a wire method from the private Method enum and sets a version computer
 * where the call needs one. It then puts its parameters and ends with generateCall for the
 * matching response type. Create and set install no version computer, so their version is left to
 * the base request.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.mailbox.MailboxCreateVo;
import com.zalvono.dsmail.net.vos.response.mailbox.MailboxListResponseVo;
import com.zalvono.dsmail.net.vos.response.mailbox.MailboxListVirtualResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ApiMailbox extends ApiBaseMailClientRequest {
    public static final String API_NAME = "SYNO.MailClient.Mailbox";
    private static final String METHOD_NAME_CREATE = "create";
    private static final String METHOD_NAME_DELETE = "delete";
    private static final String METHOD_NAME_SET = "set";
    private static final String METHOD_NAME_SET_SUBSCRIBED = "set_subscribed";
    private static final String METHOD_NAME_LIST = "list";
    private static final String METHOD_NAME_LIST_VIRTUAL = "list_virtual";

    private static final String PARAM_KEY_ADDITIONAL = "additional";
    private static final String PARAM_KEY_ID = "id";
    private static final String PARAM_KEY_PARENT_ID = "parent_id";
    private static final String PARAM_KEY_NAME = "name";
    private static final String PARAM_KEY_LIST_ONLY_SUBSCRIPTION = "subscription";
    private static final String PARAM_KEY__CONVERSATION_VIEW = "conversation_view";
    private static final String PARAM_KEY_PATH = "path";
    private static final String PARAM_KEY_SUBSCRIBE = "subscribed";

    private static final String ADDITIONAL_DRAFT_TOTAL_COUNT = "draft_total_count";
    private static final String ADDITIONAL_UNREAD_COUNT = "unread_count";

    /**
     * toString returns the wire name, e.g. SET_SUBSCRIBED gives set_subscribed.
     */
    private enum Method implements AbstractApiRequest.Method {
        CREATE(METHOD_NAME_CREATE),
        DELETE(METHOD_NAME_DELETE),
        SET(METHOD_NAME_SET),
        SET_SUBSCRIBED(METHOD_NAME_SET_SUBSCRIBED),
        LIST(METHOD_NAME_LIST),
        LIST_VIRTUAL(METHOD_NAME_LIST_VIRTUAL);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiMailbox() {
        super(API_NAME);
    }

    public ApiRequestCall<MailboxListResponseVo> setAsList(boolean displayInboxDetail, boolean conversationModeOn) {
        setApiMethod(Method.LIST);
        // Picks the highest of 7, 5, 3 or 1 not above the server's maximum: 8 gives 7, 6 gives 5,
        // 4 gives 3, 2 gives 1.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 7) {
                return 7;
            } else if (api.getMaxVersion() >= 5) {
                return 5;
            } else if (api.getMaxVersion() >= 3) {
                return 3;
            }
            return 1;
        });

        // subscription is always sent as false, and conversation_view always carries the caller's
        // flag.
        putParam(PARAM_KEY_LIST_ONLY_SUBSCRIPTION, false);
        putParam(PARAM_KEY__CONVERSATION_VIEW, conversationModeOn);

        // The two detail counts are only added together; when displayInboxDetail is false the list
        // stays empty and the isEmpty check keeps the additional key out of the request.
        List<String> additional = new ArrayList<>();
        if (displayInboxDetail) {
            additional.add(ADDITIONAL_DRAFT_TOTAL_COUNT);
            additional.add(ADDITIONAL_UNREAD_COUNT);
        }
        if (!additional.isEmpty()) {
            putParam(PARAM_KEY_ADDITIONAL, additional);
        }

        return generateCall(MailboxListResponseVo.class);
    }

    public ApiRequestCall<MailboxListVirtualResponseVo> setAsListVirtual() {
        setApiMethod(Method.LIST_VIRTUAL);
        // Virtual mailboxes always ask for version 2, without checking the server's maximum.
        setVersionComputer(api -> 2);

        return generateCall(MailboxListVirtualResponseVo.class);
    }

    public ApiRequestCall<MailboxCreateVo> setAsCreate(String name, long parentMailboxId) {
        setApiMethod(Method.CREATE);

        // The parent id is a long here but an Integer in setAsSet; both keys are always sent.
        putParam(PARAM_KEY_PARENT_ID, parentMailboxId);
        putParam(PARAM_KEY_NAME, name);

        return generateCall(MailboxCreateVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSet(int mailboxId, String name, Integer parentId) {
        setApiMethod(Method.SET);

        // Only the id is required; a null parentId or name leaves that key out of the request.
        putParam(PARAM_KEY_ID, mailboxId);
        if (parentId != null) {
            putParam(PARAM_KEY_PARENT_ID, parentId);
        }
        if (name != null) {
            putParam(PARAM_KEY_NAME, name);
        }
        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSubscribe(String folderPath, boolean isSubscribe) {
        setApiMethod(Method.SET_SUBSCRIBED);
        // Subscription works on a folder path rather than a numeric id and always asks for version
        // 3.
        setVersionComputer(api -> 3);

        putParam(PARAM_KEY_PATH, folderPath);
        putParam(PARAM_KEY_SUBSCRIBE, isSubscribe);

        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsDelete(List<Integer> mailboxIds, boolean conversationModeOn) {
        setApiMethod(Method.DELETE);
        // Version 5 when the server reports at least 5, otherwise 1; a maximum of 4 gives 1.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 5) {
                return 5;
            }
            return 1;
        });

        // The whole id list goes under one id key, and conversation_view is always sent alongside
        // it.
        putParam(PARAM_KEY_ID, mailboxIds);

        putParam(PARAM_KEY__CONVERSATION_VIEW, conversationModeOn);

        return generateCall(BasicResponseVo.class);
    }
}
