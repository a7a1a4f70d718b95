/*
 * Read-only address book record with an id, a name and a numeric type; a missing name reads as an
 * empty string.
 */
package com.zalvono.dsmail.net.vos.member.contact;

public class ContactAddressBookVo {

    private int id;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public String getName() {
        return (name != null) ? name : "";
    }

    public int getType() {
        return type;
    }

}
