/*
 * Builds requests for the mail client draft API: create, get, set, delete, send of a saved draft
 * or of a new message, and cancel of scheduled sends. The requests that carry a message share
 * addMessageParams. It turns a ComposingMessage into sender, receiver, subject, body, attachment,
 * draft type and reply-reference parameters. Most setters also install a version computer that
 * picks the highest listed version not above the server's maximum, and each then returns a typed
 * call. A schedule time equal to NO_SCHEDULE_TIME leaves the schedule parameter out.
 */
package com.zalvono.dsmail.net.request;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.attachment.data.AttachmentIdentifyInfo;
import com.zalvono.dsmail.model.attachment.data.PartIdInfo;
import com.zalvono.dsmail.model.data.DraftType;
import com.zalvono.dsmail.model.data.message.ComposingMessage;
import com.zalvono.dsmail.model.data.message.MessageBody;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.net.vos.response.draft.DraftCreateVo;
import com.zalvono.dsmail.net.vos.response.draft.DraftGetResponseVo;
import com.zalvono.dsmail.net.vos.response.draft.DraftSendVo;
import com.zalvono.dsmail.net.vos.response.draft.DraftSetVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiDraft extends ApiBaseMailClientRequest {
    public static final String API_NAME = "SYNO.MailClient.Draft";

    private static final String PARAM_KEY_ID = "id";
    private static final String PARAM_KEY_FROM = "from";
    private static final String PARAM_KEY_TO = "to";
    private static final String PARAM_KEY_CC = "cc";
    private static final String PARAM_KEY_BCC = "bcc";
    private static final String PARAM_KEY_SUBJECT = "subject";
    private static final String PARAM_KEY_BODY = "body";
    private static final String PARAM_KEY_IS_PLAIN = "is_plain";
    private static final String PARAM_KEY_COPY_TO = "copy_to";
    private static final String PARAM_KEY_TEMP_ATTACHMENT = "temp_attachment";
    private static final String PARAM_KEY_ATTACHMENT = "attachment";
    private static final String PARAM_KEY_PART_ID = "part_id";
    private static final String PARAM_KEY_MSG_ID = "msg_id";
    private static final String PARAM_KEY_DRAFT_TYPE = "draft_type";
    private static final String PARAM_KEY_REFER_TO = "refer_to";
    private static final String PARAM_KEY_SCHEDULE_TIME = "schedule_time";
    /**
     * Sentinel meaning no schedule; the send overloads without a time pass it on.
     */
    public static final int NO_SCHEDULE_TIME = -1;

    public ApiDraft() {
        super(API_NAME);
    }

    public ApiRequestCall<DraftSendVo> setAsSendExistedDraft(long id, List<Integer> copyToMailboxIds) {
        return setAsSendExistedDraft(id, copyToMailboxIds, NO_SCHEDULE_TIME);
    }

    public ApiRequestCall<DraftSendVo> setAsSendExistedDraft(long id, List<Integer> copyToMailboxIds, int scheduleTime) {
        setAsSend();
        putParam(PARAM_KEY_ID, id);
        // The copy-to mailbox list is passed through as given.
        putParam(PARAM_KEY_COPY_TO, copyToMailboxIds);
        // Any value other than -1 is sent, including 0 or other negative numbers.
        if (scheduleTime != NO_SCHEDULE_TIME) {
            this.putParam(PARAM_KEY_SCHEDULE_TIME, scheduleTime);
        }

        return generateCall(DraftSendVo.class);
    }

    public ApiRequestCall<DraftSendVo> setAsSendNewMessage(ComposingMessage message) {
        return setAsSendNewMessage(message, NO_SCHEDULE_TIME);
    }

    public ApiRequestCall<DraftSendVo> setAsSendNewMessage(ComposingMessage message, int scheduleTime) {
        setAsSend();
        addMessageParams(message);
        // A new message takes its copy-to mailboxes from the message itself, not from a separate
        // argument.
        this.putParam(PARAM_KEY_COPY_TO, message.getCopyToMailboxIdList());
        if (scheduleTime != NO_SCHEDULE_TIME) {
            this.putParam(PARAM_KEY_SCHEDULE_TIME, scheduleTime);
        }

        return generateCall(DraftSendVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsCancelScheduleSend(List<Long> mailIdList) {
        this.setApiMethod(Method.CANCEL_SCHEDULE_SEND);
        // Uses version 5 if the server has it, else 1, so a maximum of 4 gives 1.
        this.setVersionComputer((api) -> api.getMaxVersion() >= 5
                ? 5
                : 1);
        // Several mails can be cancelled in one call, since their ids go as one list.
        putParam(PARAM_KEY_ID, mailIdList);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Sets the method and version shared by both send setters. The version is the highest of 5, 3,
     * 2 or 1 not above the server maximum, so a maximum of 4 gives 3, a maximum of 2 gives 2 and a
     * maximum of 1 gives 1.
     */
    private void setAsSend() {
        this.setApiMethod(Method.SEND);
        this.setVersionComputer((api) -> api.getMaxVersion() >= 5
                ? 5
                : api.getMaxVersion() >= 3
                ? 3
                : api.getMaxVersion() >= 2
                ? 2
                : 1);
    }

    public ApiRequestCall<DraftCreateVo> setAsCreate(ComposingMessage message) {
        this.setApiMethod(Method.CREATE);
        // Like send but without the version 2 step, so a maximum of 2 gives 1 and a maximum of 4
        // gives 3.
        this.setVersionComputer((api) -> api.getMaxVersion() >= 5
                ? 5
                : api.getMaxVersion() >= 3
                ? 3
                : 1);
        addMessageParams(message);

        return generateCall(DraftCreateVo.class);
    }

    public ApiRequestCall<DraftGetResponseVo> setAsGet(List<Long> mailIdList) {
        this.setApiMethod(Method.GET);
        // Uses the same version choice as create: 5, else 3, else 1.
        this.setVersionComputer((api) -> api.getMaxVersion() >= 5
                ? 5
                : api.getMaxVersion() >= 3
                ? 3
                : 1);
        putParam(PARAM_KEY_ID, mailIdList);

        return generateCall(DraftGetResponseVo.class);
    }

    public ApiRequestCall<DraftSetVo> setAsSet(long id, ComposingMessage message) {
        this.setApiMethod(Method.SET);
        this.setVersionComputer((api) -> api.getMaxVersion() >= 5
                ? 5
                : api.getMaxVersion() >= 3
                ? 3
                : 1);
        // The draft id is put first, then the same message fields as create are added.
        putParam(PARAM_KEY_ID, id);
        addMessageParams(message);

        return generateCall(DraftSetVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsDelete(List<Long> mailIdList) {
        // No version computer is set here, unlike the other draft methods.
        this.setApiMethod(Method.DELETE);
        putParam(PARAM_KEY_ID, mailIdList);

        return generateCall(BasicResponseVo.class);
    }

    private void addMessageParams(ComposingMessage message) {
        // The sender goes as the text of its full description.
        this.putParam(PARAM_KEY_FROM, message.getFrom().getAllDescription());
        this.addReceiverParams(message);
        // A message without a subject still sends the subject key, with a blank value.
        this.putParam(PARAM_KEY_SUBJECT, message.isWithSubject() ? message.getSubject() : "");
        this.addBodyParams(message.getBodyForApi());
        this.addAttachmentParams(message.getTempAttachmentIdList(), message.getAttachmentIdentifyList());
        DraftType type = message.getDraftType();
        // An UNDEFINED draft type leaves draft_type out; any other type sends its code.
        if (type != DraftType.UNDEFINED) {
            this.putParam(PARAM_KEY_DRAFT_TYPE, type.getCode());
        }
        addReferToParam(message);
    }

    private void addReceiverParams(ComposingMessage message) {
        // All three receiver keys are always sent, and fields the message does not carry go as
        // empty lists.
        this.putParam(PARAM_KEY_TO, message.isWithTo() ? message.getToTextList() : Collections.emptyList());
        this.putParam(PARAM_KEY_CC, message.isWithCc() ? message.getCcTextList() : Collections.emptyList());
        this.putParam(PARAM_KEY_BCC, message.isWithBcc() ? message.getBccTextList() : Collections.emptyList());
    }

    private void addBodyParams(MessageBody body) {
        // PGP is checked first and is sent as plain text with its PGP content, so it wins over a
        // plain body. HTML bodies leave is_plain out entirely.
        if (body.usesPgp()) {
            this.putParam(PARAM_KEY_IS_PLAIN, true);
            this.putParam(PARAM_KEY_BODY, body.getPgpText());
        } else if (body.usesPlain()) {
            this.putParam(PARAM_KEY_IS_PLAIN, true);
            this.putParam(PARAM_KEY_BODY, body.getPlain());
        } else {
            this.putParam(PARAM_KEY_BODY, body.getHtml());
        }
    }

    private void addAttachmentParams(List<Long> tempAttachmentIdList, List<AttachmentIdentifyInfo> attachmentIdentifyList) {
        this.putParam(PARAM_KEY_TEMP_ATTACHMENT, tempAttachmentIdList);

        // With S/MIME support, each attachment becomes a map keyed by id or by part id and message
        // id. Otherwise only each attachment's getId value is sent.
        if (MailPlusServerInfoManager.isSupportSMIME()) {
            this.putParam(PARAM_KEY_ATTACHMENT, convertAttachmentIdentifyToMap(attachmentIdentifyList));
        } else {
            Collection<Long> attachmentIds = Collections2.transform(attachmentIdentifyList, (info) -> info.getId());
            // Collections2.transform returns a lazy view, so its values are copied into an
            // ArrayList before being put as a parameter.
            this.putParam(PARAM_KEY_ATTACHMENT, new ArrayList<Long>(attachmentIds));
        }
    }

    private void addReferToParam(ComposingMessage message) {
        long referTo = message.getReferTo();
        // A reference is sent only for a positive id on a message opened by reply or forward; for
        // example, a referTo of 0, or a message not opened that way, sends none.
        if (referTo > 0 && message.isOpenByReplyOrForward()) {
            this.putParam(PARAM_KEY_REFER_TO, referTo);
        }
    }

    /**
     * Produces one map per attachment, in list order; an empty list gives an empty result.
     */
    private List<Map<String, Object>> convertAttachmentIdentifyToMap(List<AttachmentIdentifyInfo> infoList) {
        List<Map<String, Object>> attachmentParams = new ArrayList<>();
        for (AttachmentIdentifyInfo info : infoList) {
            Map<String, Object> param = new HashMap<>();

            // Uses the same rule as the attachment download: an id of 0 means the attachment is
            // identified by its part id and message id.
            if (info.getId() != 0) {
                param.put(PARAM_KEY_ID, info.getId());
            } else {
                PartIdInfo partIdInfo = info.getPartIdInfo();
                param.put(PARAM_KEY_PART_ID, partIdInfo.getPartId());
                param.put(PARAM_KEY_MSG_ID, partIdInfo.getMessageId());
            }

            attachmentParams.add(param);
        }

        return attachmentParams;
    }

    private static final String METHOD_NAME_CREATE = "create";
    private static final String METHOD_NAME_DELETE = "delete";
    private static final String METHOD_NAME_GET = "get";
    private static final String METHOD_NAME_SET = "set";
    private static final String METHOD_NAME_SEND = "send";
    private static final String METHOD_CANCEL_SCHEDULE_SEND = "cancel_schedule";

    /**
     * Each constant's toString gives the method name sent for that draft request.
     */
    private enum Method implements AbstractApiRequest.Method {
        CREATE("create"),
        DELETE("delete"),
        GET("get"),
        SET("set"),
        SEND("send"),
        CANCEL_SCHEDULE_SEND("cancel_schedule");

        private final String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
