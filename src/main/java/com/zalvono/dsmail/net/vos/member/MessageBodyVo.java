package com.zalvono.dsmail.net.vos.member;

import java.util.ArrayList;
import java.util.List;

public class MessageBodyVo {
    private String plain;
    private String html;
    private boolean truncated;
    private List<String> blockquote;

    /**
     * Get plain text content
     * @return plain text content, possibly null
     */
    public String getPlain() {
        return plain;
    }

    /**
     * Get HTML text content
     * @return HTML text content, possibly null
     */
    public String getHtml() {
        return html;
    }

    public List<String> getBlockQuoteList() {
        // Never null. A missing blockquote gives a new empty list each call, so changes made to it
        // are not kept.
        return blockquote != null ? blockquote : new ArrayList<String>();
    }

    public boolean isTruncated() {
        return truncated;
    }
}
