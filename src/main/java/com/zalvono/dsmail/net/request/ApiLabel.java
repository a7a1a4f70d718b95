/*
 * Builds requests for the SYNO.MailClient.Label web API: listing labels, creating them, changing a
 * label's name, color or parent, and deleting them. Each setAs method picks a wire method from the
 * private Method enum. It may install a version computer that maps the server's reported maximum
 * version to the version to ask for. It then puts its parameters and ends with generateCall, typed
 * to the response class to decode.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.model.data.label.LabelColor;
import com.zalvono.dsmail.net.vos.response.LabelCreateVo;
import com.zalvono.dsmail.net.vos.response.LabelListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ApiLabel extends ApiBaseMailClientRequest {
    public static final String API_NAME = "SYNO.MailClient.Label";
    private static final String METHOD_NAME_CREATE = "create";
    private static final String METHOD_NAME_DELETE = "delete";
    private static final String METHOD_NAME_SET    = "set";
    private static final String METHOD_NAME_LIST   = "list";

    private static final String PARAM_KEY__ID                = "id";
    private static final String PARAM_KEY__CONVERSATION_VIEW = "conversation_view";
    private static final String PARAM_KEY__PARENT_ID         = "parent_id";
    private static final String PARAM_KEY__NAME              = "name";
    private static final String PARAM_KEY__TEXT_COLOR        = "text_color";
    private static final String PARAM_KEY__BACKGROUND_COLOR  = "background_color";
    private static final String PARAM_KEY__ADDITIONAL        = "additional";

    private static final String ADDITIONAL_UNREAD_COUNT      = "unread_count";

    /**
     * toString returns the wire name rather than the constant name, e.g. LIST gives list.
     */
    private enum Method implements AbstractApiRequest.Method {
        CREATE(METHOD_NAME_CREATE),
        DELETE(METHOD_NAME_DELETE),
        SET(METHOD_NAME_SET),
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

    public ApiLabel() {
        super(API_NAME);
    }

    public ApiRequestCall<LabelListResponseVo> setAsList(boolean displayUnreadCount, boolean conversationModeOn) {
        setApiMethod(Method.LIST);
        // Asks for the highest of 3, 2 or 1 that does not exceed the server's maximum: a maximum
        // of 5 gives 3, of 2 gives 2, of 1 gives 1.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 3) {
                return 3;
            } else if (api.getMaxVersion() >= 2) {
                return 2;
            }
            return 1;
        });

        // The unread_count extra is sent as a one-element list only when requested; otherwise the
        // additional key is left out entirely.
        if (displayUnreadCount) {
            List<String> additional = new ArrayList<>();
            additional.add(ADDITIONAL_UNREAD_COUNT);

            putParam(PARAM_KEY__ADDITIONAL, additional);
        }

        // conversation_view is always sent, whether true or false.
        putParam(PARAM_KEY__CONVERSATION_VIEW, conversationModeOn);

        return generateCall(LabelListResponseVo.class);
    }

    public ApiRequestCall<LabelCreateVo> setAsCreate(String name, LabelColor color, int parentId) {
        setApiMethod(Method.CREATE);
        // Version 2 is skipped here: a maximum of 2 falls through to 1, while 3 or more asks for
        // 3.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 3) {
                return 3;
            }
            return 1;
        });

        putParam(PARAM_KEY__NAME, name);
        // Both colors come from the one LabelColor, as foreground and background text, so they are
        // set as a pair; parentId is always sent as well.
        putParam(PARAM_KEY__TEXT_COLOR, color.getFgColorText());
        putParam(PARAM_KEY__BACKGROUND_COLOR, color.getBgColorText());
        putParam(PARAM_KEY__PARENT_ID, parentId);

        return generateCall(LabelCreateVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSet(int labelId,
                                                    String name,
                                                    LabelColor color,
                                                    Integer parentId) {
        setApiMethod(Method.SET);
        // Same choice as for create: 3 when the maximum is at least 3, otherwise 1, so a maximum
        // of 2 gives 1.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 3) {
                return 3;
            }
            return 1;
        });

        // Only the id is required; a null name, color or parentId leaves that key out of the
        // request, and a non-null color again puts both color keys.
        putParam(PARAM_KEY__ID, labelId);
        if (name != null) {
            putParam(PARAM_KEY__NAME, name);
        }
        if (color != null) {
            putParam(PARAM_KEY__TEXT_COLOR, color.getFgColorText());
            putParam(PARAM_KEY__BACKGROUND_COLOR, color.getBgColorText());
        }
        if (parentId != null) {
            putParam(PARAM_KEY__PARENT_ID, parentId);
        }
        return generateCall(BasicResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsDelete(List<Integer> labelIds) {
        // No version computer is set here, so the version is left to the base request; the whole
        // id list goes under one id key, so one call carries several labels.
        setApiMethod(Method.DELETE);
        putParam(PARAM_KEY__ID, labelIds);

        return generateCall(BasicResponseVo.class);
    }
}
