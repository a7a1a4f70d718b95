/*
 * Holds one conversation thread: its id, star value, unread count, mail-merge flag, AI summary
 * time, last-modified time, and lists of message previews, draft previews and labels. Fields are
 * only read through getters, and nothing in the class sets them.
 */
package com.zalvono.dsmail.net.vos.member;

import java.util.List;

public class ThreadVo {
    private long    id;
    private int     star;
    private int     unread;
    private boolean is_mail_merge;
    private long ai_summary_generated_time; // @json:optional
    private List<MessagePreviewVo> message;
    private List<MessagePreviewVo> draft;          // @json:optional
    private long last_modified;         // @json:optional
    private List<LabelVo> label;        // @json:optional

    /**
     * Get the id of the thread
     * @return Thread ID
     */
    public long getId() {
        return id;
    }

    public boolean isStarred() {
        // Only a star value of exactly 1 counts, so 0 or any other number gives false.
        return star == 1;
    }

    public int getUnreadCount() {
        return unread;
    }

    public boolean isMailMerge() {
        return is_mail_merge;
    }

    public long getAiSummaryGeneratedTime() {
        return ai_summary_generated_time;
    }

    /**
     * The label, message and draft lists are returned as held and may be null, with no empty-list
     * fallback.
     */
    public List<LabelVo> getLabelList() {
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
