/*
 * Read-only contact label record with a numeric type. A missing name is replaced with an empty
 * string, and a missing member list with an empty immutable list, so callers can iterate members
 * without a null check.
 */
package com.zalvono.dsmail.net.vos.member.contact;

import java.util.Collections;
import java.util.List;

public class ContactLabelVo {

    private int id;
    private String name;
    private int type;
    private List<Integer> member;

    public int getId() {
        return id;
    }

    public String getName() {
        return (name != null) ? name : "";
    }

    public int getType() {
        return type;
    }

    // type 1 marks the star label
    public boolean isStar() {
        return type == 1;
    }

    public List<Integer> getMembers() {
        return (member != null) ? member : Collections.<Integer>emptyList();
    }

}
