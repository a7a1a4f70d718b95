/*
 * Builds requests for the SYNO.MailClient.Thread web API, one setAs method per remote operation:
 * listing, fetching, deleting, existence checks, moving, labeling, spam reporting, importance and
 * offset lookup. Most follow the same order. They pick a Method, register a lambda that maps the
 * API's reported maximum version to one of a fixed set, add parameters, then ask the base class
 * for a call typed to the expected response. Search requests turn a SearchCondition into a list of
 * name/value maps through ConditionsDelegate. They also add a recipient request through
 * AdditionalDelegate when the server info reports support for it.
 */
package com.zalvono.dsmail.net.request;

import com.google.gson.Gson;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.data.search.SearchCondition;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.net.vos.response.MessageOffsetResponseVo;
import com.zalvono.dsmail.net.vos.response.ThreadCheckExistResponseVo;
import com.zalvono.dsmail.net.vos.response.ThreadListResponseVo;
import com.zalvono.dsmail.util.time.DateUtilities;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The thread API.
 */

public class ApiThread extends ApiBaseMailClientRequest {

    private static final String LOG_TAG = ApiThread.class.getSimpleName();

    public static final String API_NAME = "SYNO.MailClient.Thread";

    /**
     * Wire names of the remote methods; the Method enum wraps them so that toString yields the
     * name that is sent.
     */
    private static final String METHOD_NAME_LIST = "list";
    private static final String METHOD_NAME_GET = "get";
    private static final String METHOD_NAME_DELETE = "delete";
    private static final String METHOD_NAME_REPORT_SPAM = "report_spam";
    private static final String METHOD_NAME_CHECK_EXIST = "check_exist";
    private static final String METHOD_NAME_SET_MAILBOX = "set_mailbox";
    private static final String METHOD_NAME_ADD_LABEL = "add_label";
    private static final String METHOD_NAME_REMOVE_LABEL = "remove_label";
    private static final String METHOD_NAME_GET_MESSAGE_OFFSET = "get_message_offset";

    /**
     * Parameter keys placed on the request by the setAs methods; conversation_view is sent by
     * every one of them except setAsSetImportant.
     */
    private static final String PARAM_KEY_ADDITIONAL = "additional";
    private static final String PARAM_KEY_CONDITION = "condition";
    private static final String PARAM_KEY_LIMIT = "limit";
    private static final String PARAM_KEY_OFFSET = "offset";
    private static final String PARAM_KEY_ID = "id";
    private static final String PARAM_KEY_MAILBOX_ID = "mailbox_id";
    private static final String PARAM_KEY_LABEL_ID = "label_id";
    private static final String PARAM_KEY_OPERATE_MAILBOX_ID = "operate_mailbox_id";
    private static final String PARAM_KEY__CONVERSATION_VIEW = "conversation_view";
    private static final String PARAM_KEY_REPORT_AS_SPAM = "is_spam";
    private static final String PARAM_KEY_MSG_ID = "msg_id";
    private static final String PARAM_KEY_IS_IMPORTANT = "is_important";


    /**
     * Binds this request to the Thread API name through the base class.
     */
    public ApiThread() {
        super(API_NAME);
    }

    /**
     * Fetches the given threads by id. The version lambda returns the highest of 10, 8, 6 or 5
     * that does not exceed the API's maximum, else 1; a maximum of 9 gives 8 and a maximum of 4
     * gives 1.
     */
    public ApiRequestCall<ThreadListResponseVo> setAsGet(
            final List<Long> threadIdList,
            final boolean isConversationView) {
        setApiMethod(Method.GET);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 10) {
                return 10;
            } else if (api.getMaxVersion() >= 8) {
                return 8;
            } else if (api.getMaxVersion() >= 6) {
                return 6;
            } else if (api.getMaxVersion() >= 5) {
                return 5;
            } else {
                return 1;
            }
        });

        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);
        // The additional parameter is sent only when the server info reports recipient support;
        // otherwise it is left out entirely.
        if (isSupportRequestMsgRecipients()) {
            AdditionalDelegate delegate = new AdditionalDelegate();
            delegate.addRecipientAdditional();
            putParam(PARAM_KEY_ADDITIONAL, delegate.getAdditional());
        }

        return generateCall(ThreadListResponseVo.class);
    }

    /**
     * Runs a plain search: the SearchCondition is flattened into name/value entries and handed to
     * the shared list builder with offset start and page size limit.
     */
    public ApiRequestCall<ThreadListResponseVo> setAsListByCondition(
            SearchCondition condition,
            int start,
            int limit,
            boolean isConversationView) {
        // Logs the SearchCondition's own string form before conversion; setAsList logs the
        // converted JSON afterwards.
        SynoLog.d(LOG_TAG, "The search condition is: " + condition);

        ConditionsDelegate delegate = new ConditionsDelegate();
        delegate.addCondition(condition);
        return setAsList(delegate, start, limit, isConversationView);
    }

    /**
     * Same search as setAsListByCondition, with one extra modified_after entry appended after all
     * search entries; its value is the given seconds as a string, for example 1700000000 becomes
     * "1700000000".
     */
    public ApiRequestCall<ThreadListResponseVo>
    setAsListByConditionNewerThanLastModified(
            SearchCondition condition,
            long timeOfLastModifiedDateInSecond,
            int start,
            int limit,
            boolean isConversationView) {
        SynoLog.d(LOG_TAG, "The search condition is: " + condition);

        ConditionsDelegate conditionItemList = new ConditionsDelegate();
        conditionItemList.addCondition(condition);
        conditionItemList.addModifiedAfterCondition(timeOfLastModifiedDateInSecond);
        return setAsList(conditionItemList, start, limit, isConversationView);
    }

    /**
     * Shared by both search entry points. It logs the JSON form of the conditions, then sends the
     * condition list with limit and offset exactly as given.
     */
    private ApiRequestCall<ThreadListResponseVo> setAsList(
            ConditionsDelegate conditions,
            int start,
            int limit,
            boolean isConversationView) {
        SynoLog.d(LOG_TAG, "The query condition is: " + conditions.getConditionsString());

        setApiMethod(Method.LIST);
        // Same version ladder as setAsGet; a maximum of 7 picks 6, and a maximum of 5 picks 5.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 10) {
                return 10;
            } else if (api.getMaxVersion() >= 8) {
                return 8;
            } else if (api.getMaxVersion() >= 6) {
                return 6;
            } else if (api.getMaxVersion() >= 5) {
                return 5;
            } else {
                return 1;
            }
        });

        // The list of maps from getConditions is passed here, not the JSON string built for the
        // log line above.
        putParam(PARAM_KEY_CONDITION, conditions.getConditions());
        putParam(PARAM_KEY_LIMIT, limit);
        putParam(PARAM_KEY_OFFSET, start);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);
        if (isSupportRequestMsgRecipients()) {
            AdditionalDelegate additionalDelegate = new AdditionalDelegate();
            additionalDelegate.addRecipientAdditional();
            putParam(PARAM_KEY_ADDITIONAL, additionalDelegate.getAdditional());
        }
        return generateCall(ThreadListResponseVo.class);
    }

    /**
     * Asks MailPlusServerInfoManager through a static call each time a list or get request is
     * built, so the current server info decides whether recipients are requested.
     */
    private boolean isSupportRequestMsgRecipients() {
        return MailPlusServerInfoManager.isSupportRequestMsgRecipients();
    }

    /**
     * Deletes threads by id; the version is 8 when the API reports 8 or more, else 1.
     */
    public ApiRequestCall<BasicResponseVo> setAsDelete(
            List<Long> threadIdList,
            boolean isConversationView) {
        setApiMethod(Method.DELETE);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 8) {
                return 8;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Asks whether the threads exist in one mailbox. It shares CHECK_EXIST with
     * setAsCheckExistInLabel and differs only in sending mailbox_id instead of label_id.
     */
    public ApiRequestCall<ThreadCheckExistResponseVo> setAsCheckExistInMailbox(
            List<Long> threadIdList,
            int mailboxId,
            boolean isConversationView) {
        setApiMethod(Method.CHECK_EXIST);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 8) {
                return 8;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY_MAILBOX_ID, mailboxId);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(ThreadCheckExistResponseVo.class);
    }

    /**
     * Label counterpart of setAsCheckExistInMailbox, sending a single label id integer under
     * label_id.
     */
    public ApiRequestCall<ThreadCheckExistResponseVo> setAsCheckExistInLabel(
            List<Long> threadIdList,
            int labelId,
            boolean isConversationView) {
        setApiMethod(Method.CHECK_EXIST);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 8) {
                return 8;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY_LABEL_ID, labelId);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(ThreadCheckExistResponseVo.class);
    }

    /**
     * Moves threads between mailboxes. The version is 10, 8 or 1 by the same not-above-maximum
     * rule, so a maximum of 9 yields 8.
     */
    public ApiRequestCall<BasicResponseVo> setAsSetMailbox(
            List<Long> threadIdList,
            int operateMailboxId,
            int curMailboxId,
            boolean isConversationView) {
        setApiMethod(Method.SET_MAILBOX);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 10) {
                return 10;
            } else if (api.getMaxVersion() >= 8) {
                return 8;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY_MAILBOX_ID, operateMailboxId);
        putParam(PARAM_KEY_OPERATE_MAILBOX_ID, curMailboxId);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Sends the whole label id list under label_id, whereas the check-exist methods send one
     * integer under the same key.
     */
    public ApiRequestCall<BasicResponseVo> setAsAddLabel(
            List<Long> threadIdList,
            List<Integer> labelIdList,
            boolean isConversationView) {
        setApiMethod(Method.ADD_LABEL);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 8) {
                return 8;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY_LABEL_ID, labelIdList);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Mirror of setAsAddLabel using REMOVE_LABEL; the parameters and the version choice are
     * identical.
     */
    public ApiRequestCall<BasicResponseVo> setAsRemoveLabel(
            List<Long> threadIdList,
            List<Integer> labelIdList,
            boolean isConversationView) {
        setApiMethod(Method.REMOVE_LABEL);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 8) {
                return 8;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY_LABEL_ID, labelIdList);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Looks up an offset for a message given by its string id. Version 10 is used only when the
     * API reports at least 10, otherwise 1.
     */
    public ApiRequestCall<MessageOffsetResponseVo> setAsGetMessageOffset(
            String msgId,
            boolean isConversationView) {
        setApiMethod(Method.GET_MESSAGE_OFFSET);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 10) {
                return 10;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_MSG_ID, msgId);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(MessageOffsetResponseVo.class);
    }

    /**
     * Flags or unflags threads as spam according to reportAsSpam. The lambda returns 10 or 8 when
     * the maximum reaches them, and 4 for any maximum under 8.
     */
    public ApiRequestCall<BasicResponseVo> setAsReportSpam(
            List<Long> threadIdList, boolean reportAsSpam, int operateMailboxId,
            boolean isConversationView) {
        setApiMethod(Method.REPORT_SPAM);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 10) {
                return 10;
            } else if (api.getMaxVersion() >= 8) {
                return 8;
            } else {
                return 4;
            }
        });

        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY_REPORT_AS_SPAM, reportAsSpam);
        putParam(PARAM_KEY_OPERATE_MAILBOX_ID, operateMailboxId);
        putParam(PARAM_KEY__CONVERSATION_VIEW, isConversationView);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Marks the threads as important, or removes the mark, per the flag.
     */
    public ApiRequestCall<BasicResponseVo> setAsSetImportant(List<Long> threadIdList, boolean isImportant) {
        // Registers no version lambda, unlike the other setAs methods, and sends no
        // conversation_view parameter.
        setApiMethod(Method.SET_IMPORTANT);

        putParam(PARAM_KEY_ID, threadIdList);
        putParam(PARAM_KEY_IS_IMPORTANT, isImportant);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Each constant carries the wire name returned by toString; SET_READ and SET_IMPORTANT hold
     * their names as inline literals instead of named constants.
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
        GET(METHOD_NAME_GET),
        DELETE(METHOD_NAME_DELETE),
        REPORT_SPAM(METHOD_NAME_REPORT_SPAM),
        SET_READ("set_read"),
        SET_IMPORTANT("set_important"),
        CHECK_EXIST(METHOD_NAME_CHECK_EXIST),
        SET_MAILBOX(METHOD_NAME_SET_MAILBOX),
        ADD_LABEL(METHOD_NAME_ADD_LABEL),
        REMOVE_LABEL(METHOD_NAME_REMOVE_LABEL),
        GET_MESSAGE_OFFSET(METHOD_NAME_GET_MESSAGE_OFFSET);

        private String value;

        Method(final String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The delegate class for the 'Condition' parameter.
     */
    public static class ConditionsDelegate {

        /**
         * Each condition is one map with these two keys, for example
         * {"name":"mailbox","value":"3"}.
         */
        private static final String CONDITION_KEY_NAME = "name";
        private static final String CONDITION_KEY_VALUE = "value";

        public static final String CONDITION_VALUE_FROM = "from";
        public static final String CONDITION_VALUE_TO = "to";
        private static final String CONDITION_VALUE_SUBJECT = "subject";
        private static final String CONDITION_VALUE_KEYWORD = "keyword";
        private static final String CONDITION_VALUE_HAS_ATTACHMENT = "has_attachment";
        private static final String CONDITION_VALUE_MODIFIED_AFTER = "modified_after";
        private static final String CONDITION_VALUE_UNREAD = "unread";
        private static final String CONDITION_VALUE_MAILBOX = "mailbox";
        private static final String CONDITION_VALUE_LABEL = "label";
        private static final String CONDITION_VALUE_STARRED = "starred";
        private static final String CONDITION_VALUE_AFTER = "after";
        private static final String CONDITION_VALUE_BEFORE = "before";
        private static final String CONDITION_VALUE_LARGER = "larger";
        private static final String CONDITION_VALUE_SMALLER = "smaller";

        /**
         * Multiplier from the megabytes the size conditions take to the bytes that are sent,
         * 1,048,576.
         */
        private static final int MB_IN_BYTES = 1024 * 1024;

        /**
         * Entries are kept in the order added, and getConditions hands out this same list, so
         * later additions show through any earlier reference to it.
         */
        private List<Map<String, String>> mConditions = new ArrayList<>();

        /**
         * LinkedHashMap keeps name before value when serialized. Entries are never merged, so
         * repeating a name adds another entry.
         */
        private void addCondition(String name, String value) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put(CONDITION_KEY_NAME, name);
            m.put(CONDITION_KEY_VALUE, value);
            mConditions.add(m);
        }

        /**
         * Appends entries in a fixed order for each flag the condition has set: mailbox, labels,
         * starred, from, to, subject, keyword, from date, to date, attachment, unread, size. A
         * condition with no flags set adds nothing.
         */
        public void addCondition(SearchCondition condition) {
            if (condition.isWithMailbox()) {
                addMailboxCondition(condition.getMailboxId());
            }
            if (condition.isWithLabel()) {
                addLabelCondition(condition.getLabelIdList());
            }
            if (condition.isWithStarred()) {
                addStarCondition();
            }
            if (condition.isWithFrom()) {
                addFromCondition(condition.getFrom());
            }
            if (condition.isWithTo()) {
                addToCondition(condition.getTo());
            }
            if (condition.isWithSubject()) {
                addSubjectCondition(condition.getSubject());
            }
            if (condition.isWithKeyword()) {
                addKeywordCondition(condition.getKeyword());
            }
            if (condition.isWithFromDate()) {
                addFromDateCondition(condition.getFromDate());
            }
            if (condition.isWithToDate()) {
                addToDateCondition(condition.getToDate());
            }
            if (condition.isWithHasAttachment()) {
                addHasAttachmentCondition();
            }
            if (condition.isWithUnread()) {
                addUnreadCondition();
            }
            if (condition.isWithSize()) {
                // Only Greater and Less add an entry, so any other operator adds no size
                // condition; a null operator would make the enum switch throw
                // NullPointerException.
                switch (condition.getSizeOperator()) {
                    case Greater:
                        addLargerCondition(condition.getDisplaySize());
                        break;
                    case Less:
                        addSmallerCondition(condition.getDisplaySize());
                        break;
                }
            }
        }

        public void addMailboxCondition(int mailboxId) {
            addCondition(CONDITION_VALUE_MAILBOX, String.valueOf(mailboxId));
        }

        /**
         * Adds one label entry per id, so three ids give three entries; an empty collection adds
         * none, and duplicate ids repeat.
         */
        public void addLabelCondition(Collection<Integer> labelIdList) {
            for (Integer labelId : labelIdList) {
                addCondition(CONDITION_VALUE_LABEL, String.valueOf(labelId));
            }
        }

        /**
         * Flag-style conditions send the literal string true as their value.
         */
        public void addStarCondition() {
            addCondition(CONDITION_VALUE_STARRED, "true");
        }

        public void addFromCondition(String from) {
            addCondition(CONDITION_VALUE_FROM, from);
        }

        public void addToCondition(String to) {
            addCondition(CONDITION_VALUE_TO, to);
        }

        public void addSubjectCondition(String subject) {
            addCondition(CONDITION_VALUE_SUBJECT, subject);
        }

        public void addKeywordCondition(String keyword) {
            addCondition(CONDITION_VALUE_KEYWORD, keyword);
        }

        public void addHasAttachmentCondition() {
            addCondition(CONDITION_VALUE_HAS_ATTACHMENT, "true");
        }

        public void addUnreadCondition() {
            addCondition(CONDITION_VALUE_UNREAD, "true");
        }

        /**
         * Epoch milliseconds are converted to whole seconds by truncation, so 1,500,000,999 ms
         * becomes 1,500,000 s, which is sent under after.
         */
        public void addFromDateCondition(Date after) {
            Long timeInSecond = TimeUnit.SECONDS.convert(after.getTime(), TimeUnit.MILLISECONDS);
            addCondition(CONDITION_VALUE_AFTER, String.valueOf(timeInSecond));
        }

        /**
         * The date is first shifted by DateUtilities with argument 1, then truncated to seconds
         * the same way as the from date and sent under before.
         */
        public void addToDateCondition(Date before) {
            Date dateAfterShift = DateUtilities.getDateShiftByDate(before, 1);
            Long timeInSecond = TimeUnit.SECONDS.convert(dateAfterShift.getTime(),
                    TimeUnit.MILLISECONDS);
            addCondition(CONDITION_VALUE_BEFORE, String.valueOf(timeInSecond));
        }

        /**
         * The long argument promotes the int constant, so the product is computed in long
         * arithmetic; 5 MB sends 5242880.
         */
        public void addSmallerCondition(long sizeInMB) {
            addCondition(CONDITION_VALUE_SMALLER, String.valueOf(sizeInMB * MB_IN_BYTES));
        }

        public void addLargerCondition(long sizeInMB) {
            addCondition(CONDITION_VALUE_LARGER, String.valueOf(sizeInMB * MB_IN_BYTES));
        }

        /**
         * Takes seconds directly with no conversion, unlike the date conditions, which start from
         * a Date.
         */
        public void addModifiedAfterCondition(long timeOfLastModifiedDateInSecond) {
            addCondition(CONDITION_VALUE_MODIFIED_AFTER,
                    String.valueOf(timeOfLastModifiedDateInSecond));
        }

        /**
         * Builds a new Gson on each call; within this class it serves only the log line in
         * setAsList.
         */
        public String getConditionsString() {
            return new Gson().toJson(mConditions);
        }

        public List<Map<String, String>> getConditions() {
            return mConditions;
        }
    }

    /**
     * Collects names for the additional parameter. Here only with_recipient is ever added, and
     * each call to addRecipientAdditional appends another copy.
     */
    private static class AdditionalDelegate {

        private static final String ADDITIONAL_RECIPIENT = "with_recipient";

        private List<String> mAdditional = new ArrayList<>();

        public void addRecipientAdditional() {
            mAdditional.add(ADDITIONAL_RECIPIENT);
        }

        public List<String> getAdditional() {
            return mAdditional;
        }
    }
}
