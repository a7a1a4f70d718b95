/*
 * Read-only group record with an id, a name, text and background colour strings and a source.
 * Unlike the contact group and label records, getName here returns null rather than an empty
 * string when the name is unset.
 */
package com.zalvono.dsmail.net.vos.member.contact;

public class MailContactGroupVo {

    private int id;
    private String name;
    private String text_color;
    private String background_color;
    private String source;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTextColor() {
        return text_color;
    }

    public String getBackgroundColor() {
        return background_color;
    }

    public String getSource() {
        return source;
    }

}
