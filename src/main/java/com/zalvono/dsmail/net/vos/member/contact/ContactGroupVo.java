/*
 * Read-only contact group record whose getters never return null for text or lists: a missing name
 * gives an empty string, and a missing member list gives an empty immutable list.
 */
package com.zalvono.dsmail.net.vos.member.contact;

import java.util.Collections;
import java.util.List;

public class ContactGroupVo {

    private int id;
    private String name;
    private boolean is_hidden;
    private List<Integer> member;

    public int getId() {
        return id;
    }

    public String getName() {
        return (name != null) ? name : "";
    }

    public boolean isHidden() {
        return is_hidden;
    }

    public List<Integer> getMembers() {
        return (member != null) ? member : Collections.<Integer>emptyList();
    }

}
