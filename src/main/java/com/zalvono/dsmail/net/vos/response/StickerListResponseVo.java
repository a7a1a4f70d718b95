/*
 * Wraps a sticker list response and returns the stickers from its nested data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.StickerVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class StickerListResponseVo extends BasicResponseVo {

    private StickerListDataVo data;

    /**
     * Only a missing data object gives a fresh empty list. A null sticker list inside data is
     * returned as null.
     */
    public List<StickerVo> getStickerList() {
        if (data != null) {
            return data.sticker;
        }
        return new ArrayList<>();
    }

    private static class StickerListDataVo {
        private List<StickerVo> sticker;
    }
}
