/*
 * Builds requests for the SYNO.MailClient.Sticker web API. setAsList asks for the stickers of one
 * category, and setAsGet fetches one sticker by id under a given file name. Both register the same
 * version lambda, set the method and its single parameter, then return a call from the base class.
 * setAsGet also stores the file name on the request and uses the download variant of the call.
 */
package com.zalvono.dsmail.net.request;

import com.zalvono.dsmail.net.vos.response.StickerListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo;

/**
 * The sticker API.
 */

public class ApiSticker extends ApiBaseMailClientRequest {

    public static final String API_NAME =  "SYNO.MailClient.Sticker";

    private static final String METHOD_NAME_LIST = "list";
    private static final String METHOD_NAME_GET = "get";

    private static final String PARAM_KEY__CATEGORY = "category";
    private static final String PARAM_KEY__ID = "id";

    public ApiSticker() {
        super(API_NAME);
    }

    public ApiRequestCall<StickerListResponseVo> setAsList(int category) {
        // Picks 3 or 2 when the API's reported maximum reaches them, else 1; for example a maximum
        // of 2 gives 2 and a maximum of 0 gives 1.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 3) {
                return 3;
            } else if (api.getMaxVersion() >= 2) {
                return 2;
            } else {
                return 1;
            }
        });
        setApiMethod(Method.LIST);
        putParam(PARAM_KEY__CATEGORY, category);
        return generateCall(StickerListResponseVo.class);
    }

    public ApiRequestCall<DownloadResponseVo> setAsGet(int id, String mDownloadFileName) {
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 3) {
                return 3;
            } else if (api.getMaxVersion() >= 2) {
                return 2;
            } else {
                return 1;
            }
        });

        setApiMethod(Method.GET);
        putParam(PARAM_KEY__ID, id);
        // The parameter has the same name as the inherited field, so the explicit this is needed
        // to assign the field rather than the parameter.
        this.mDownloadFileName = mDownloadFileName;
        return generateDownloadCall(DownloadResponseVo.class);
    }

    /**
     * Each constant carries the wire name that toString returns.
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
        GET(METHOD_NAME_GET);

        private String value;

        Method(final String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
