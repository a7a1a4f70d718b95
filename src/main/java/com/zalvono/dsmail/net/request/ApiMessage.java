/*
 * Builds requests for the SYNO.MailClient.Message web API: fetching messages and changing their
 * read, star, mailbox and spam state. Each setAs method sets a version computer where needed, the
 * wire method from the private Method enum and its parameters. It then returns generateCall typed
 * to the expected response. Most methods send a list of ids under one id key, but
 * setAsSetMailboxSingleId sends a single id. Optional extras travel in a list under the additional
 * key.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.MessageGetResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ApiMessage extends ApiBaseMailClientRequest {
    public static final String API_NAME = "SYNO.MailClient.Message";
    private static final String METHOD_NAME_SET_READ = "set_read";
    private static final String METHOD_NAME_SET_STAR = "set_star";
    private static final String METHOD_NAME_SET_MAILBOX = "set_mailbox";
    private static final String METHOD_NAME_SET_MAILBOX_SINGLE_ID = "set_mailbox_single_id";
    private static final String METHOD_NAME_REPORT_SPAM = "report_spam";
    private static final String METHOD_NAME_GET = "get";

    private static final String PARAM_KEY_ID = "id";
    private static final String PARAM_KEY__ADDITIONAL = "additional";

    private static final String PARAM_KEY_READ = "read";
    private static final String PARAM_KEY_STAR = "star";
    private static final String PARAM_KEY_MAILBOX_ID = "mailbox_id";
    private static final String PARAM_KEY_REPORT_AS_SPAM = "is_spam";

    private static final String ADDITIONAL_KEY_BLOCKQUOTE = "blockquote";
    private static final String ADDITIONAL_KEY_TRUNCATED = "truncated";
    private static final String ADDITIONAL_KEY_ACT_ON_MSG_ID = "act_on_msg_id";

    /**
     * toString returns the wire name, e.g. SET_MAILBOX_SINGLE_ID gives set_mailbox_single_id.
     */
    private enum Method implements AbstractApiRequest.Method {
        SET_READ(METHOD_NAME_SET_READ),
        SET_STAR(METHOD_NAME_SET_STAR),
        SET_MAILBOX(METHOD_NAME_SET_MAILBOX),
        SET_MAILBOX_SINGLE_ID(METHOD_NAME_SET_MAILBOX_SINGLE_ID),
        REPORT_SPAM(METHOD_NAME_REPORT_SPAM),
        GET(METHOD_NAME_GET);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public ApiMessage() {
        super(API_NAME);
    }

    public ApiRequestCall<MessageGetResponseVo> setAsGet(List<Long> ids) {
        // Delegates with truncation off, so only the blockquote extra is asked for.
        return setAsGet(ids, false);
    }

    public ApiRequestCall<MessageGetResponseVo> setAsGet(List<Long> ids, boolean isUseTruncated) {
        // Picks 10, 7, 5 or 2 by the server's maximum: 12 gives 10, 8 gives 7, 6 gives 5, and
        // anything below 5 gives 2.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 10) {
                return 10;
            } else if (api.getMaxVersion() >= 7) {
                return 7;
            } else if (api.getMaxVersion() >= 5) {
                return 5;
            } else {
                return 2;
            }
        });

        setApiMethod(Method.GET);
        putParam(PARAM_KEY_ID, ids);

        // blockquote is always requested; truncated is appended after it only when isUseTruncated
        // is true, giving a one- or two-element list.
        List<String> additional = new ArrayList<>();
        additional.add(ADDITIONAL_KEY_BLOCKQUOTE);
        if (isUseTruncated) {
            additional.add(ADDITIONAL_KEY_TRUNCATED);
        }
        putParam(PARAM_KEY__ADDITIONAL, additional);

        return generateCall(MessageGetResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSetRead(List<Long> ids, boolean isRead, boolean useActOnMsgId) {
        // Version 8 when the server reports at least 8, otherwise 1; a maximum of 7 gives 1.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 8) {
                return 8;
            }
            return 1;
        });

        setApiMethod(Method.SET_READ);
        putParam(PARAM_KEY_ID, ids);
        putParam(PARAM_KEY_READ, isRead);

        // act_on_msg_id is added only on request; without it no additional key is sent.
        if (useActOnMsgId) {
            List<String> additional = new ArrayList<>();
            additional.add(ADDITIONAL_KEY_ACT_ON_MSG_ID);
            putParam(PARAM_KEY__ADDITIONAL , additional);
        }

        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSetStar(List<Long> ids, boolean isStar) {
        setApiMethod(Method.SET_STAR);
        putParam(PARAM_KEY_ID, ids);

        // Star is sent as 1 or 0, unlike read, which is sent as a boolean.
        int starVal = isStar ? 1 : 0;
        putParam(PARAM_KEY_STAR, starVal);

        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSetMailbox(List<Long> ids, int mailboxId) {
        // No version computer is set, so the version is left to the base request; every id in the
        // list goes to the one target mailbox.
        setApiMethod(Method.SET_MAILBOX);
        putParam(PARAM_KEY_ID, ids);
        putParam(PARAM_KEY_MAILBOX_ID, mailboxId);

        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSetMailboxSingleId(Long id, int mailboxId, boolean useActOnMsgId) {
        // Always asks for version 8, without checking the server's maximum, and sends one id
        // rather than a list.
        setVersionComputer(api -> 8);

        setApiMethod(Method.SET_MAILBOX_SINGLE_ID);
        putParam(PARAM_KEY_ID, id);
        putParam(PARAM_KEY_MAILBOX_ID, mailboxId);

        if (useActOnMsgId) {
            List<String> additional = new ArrayList<>();
            additional.add(ADDITIONAL_KEY_ACT_ON_MSG_ID);
            putParam(PARAM_KEY__ADDITIONAL , additional);
        }

        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsReportSpam(List<Long> ids, int fromMailboxId, boolean isSpam) {
        setApiMethod(Method.REPORT_SPAM);
        // Always asks for version 4; mailbox_id here carries the mailbox the messages come from,
        // and is_spam chooses between reporting as spam (true) and not spam (false).
        setVersionComputer(api -> 4);
        putParam(PARAM_KEY_ID, ids);
        putParam(PARAM_KEY_MAILBOX_ID, fromMailboxId);
        putParam(PARAM_KEY_REPORT_AS_SPAM, isSpam);

        return generateCall(BasicResponseVo.class);
    }
}
