/*
 * Summarizes a conversation thread: its id, star and importance flags, unread count, labels,
 * message previews, drafts and last-modified time.
 */
package com.zalvono.dsmail.net.vos;

import java.util.List;

public class ThreadVo {
    private long id;
    private int star;
    private boolean important;
    private int important_reason;
    private int unread;
    private List<LabelVo> label;
    private List<MessagePreviewVo> message;
    private List<MessagePreviewVo> draft;
    private long last_modified;

    public long getId() {
        return id;
    }

    public boolean isStarred() {
        // Starred only when star equals 1; any other value gives false.
        return star == 1;
    }

    public boolean isImportant() {
        return important;
    }

    public int getUnreadCount() {
        return unread;
    }

    @SuppressWarnings("RefusedBequest")
    public List<LabelVo> getLabelList() {
        // The label, message and draft lists are returned as stored and are null when unset.
        return label;
    }

    public List<MessagePreviewVo> getMessagePreviewList() {
        return message;
    }

    public List<MessagePreviewVo> getDraftList() {
        return draft;
    }

    public long getLastModified() {
        return last_modified;
    }
}
