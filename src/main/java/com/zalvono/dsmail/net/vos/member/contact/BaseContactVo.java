/*
 * Holds a contact's core fields and derives the starred, team-contact, nickname and mail-list
 * answers from an extra-info block that each subclass supplies through getExtra. Each derived
 * getter checks that block for null first, so a contact without it reads as not starred, not from
 * a team, with a null nickname and an empty mail list.
 */
package com.zalvono.dsmail.net.vos.member.contact;

import java.util.Collections;
import java.util.List;

public abstract class BaseContactVo {

    public int id;
    public String full_name;
    public String title;
    public String department;
    public String company;
    public String primary_mail;
    public int addressbook_id;
    public boolean is_hidden;
    public boolean is_editable;

    protected abstract ExtraContactInfoVo getExtra();

    public boolean isFromTeamContact() {
        // A directory object id of 0 counts as no team link; getExtra is called twice here, so a
        // subclass should return the same block both times.
        return getExtra() != null && getExtra().directory_object_id != 0;
    }

    public boolean isStarred() {
        return getExtra() != null && getExtra().is_starred;
    }

    public String getNickName() {
        if (getExtra() != null) {
            return getExtra().nick_name;
        } else {
            return null;
        }
    }

    public List<String> getMailList() {
        if (getExtra() != null && getExtra().mail != null) {
            return getExtra().mail;
        } else {
            // The fallback list is immutable, while a present mail list is returned as the live
            // list itself.
            return Collections.emptyList();
        }
    }

    static class ExtraContactInfoVo {
        boolean is_starred;
        String nick_name;
        List<String> mail;
        long directory_object_id;
    }


}
