/*
 * Records which mailbox ids, label ids and starred state an event matched; getters return the
 * stored lists themselves, null included.
 */
package com.zalvono.dsmail.model.push.vos;

import java.util.List;

public class MatchedCriteriaVo {
    List<Integer> mailbox_id_list;
    List<Integer> label_id_list;
    boolean starred;
    public boolean isWithStarred() {
        return starred;
    }

    public List<Integer> getMailboxIdList() {
        return mailbox_id_list;
    }

    public List<Integer> getLabelIdList() {
        return label_id_list;
    }
}
