/*
 * Holds a message body as plain text and HTML, a list of block quotes and a truncated flag.
 * getBlockQuoteList returns a new empty ArrayList when no quotes are set, so changes to that list
 * are not kept.
 */
package com.zalvono.dsmail.net.vos;

import java.util.ArrayList;
import java.util.List;

public class MessageBodyVo {

    private String plain;
    private String html;
    private List<String> blockquote;
    private boolean truncated;

    public String getPlain() {
        return plain;
    }

    public String getHtml() {
        return html;
    }

    public List<String> getBlockQuoteList() {
        return blockquote != null ? blockquote : new ArrayList<String>();
    }

    public boolean isTruncated() {
        return truncated;
    }
}
