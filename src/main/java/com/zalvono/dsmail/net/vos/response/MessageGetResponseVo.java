/*
 * Wraps a message fetch response and returns its list of messages from the nested data object.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.dsmail.net.vos.member.MessageVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.List;

public class MessageGetResponseVo extends BasicResponseVo {

    private MessageGetDataVo data;
    
    /**
     * A missing data object yields a fresh mutable empty list. A present one returns its message
     * list directly, which may be null.
     */
    public List<MessageVo> getMessageList() {
        if (data != null) {
            return data.message;
        }

        return new ArrayList<MessageVo>();
    }
    
    private static class MessageGetDataVo {
        private List<MessageVo> message;
    }
}
