/*
 * Wraps a label list response and hands out the labels held in its nested data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.LabelVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class LabelListResponseVo extends BasicResponseVo {

    private LabelListDataVo data;

    /**
     * A new empty list is returned only when data itself is missing. If data exists but holds no
     * label list, null is passed through.
     */
    public List<LabelVo> getLabelList() {
        if(data != null) {
            return data.label;
        }
        return new ArrayList<LabelVo>();
    }

    private static class LabelListDataVo {
        private List<LabelVo> label;
    }
}
