/*
 * Describes a contact group: a numeric id, a name, text and background colours and a source
 * string, each returned unchanged by its getter. The nested additional type declares no members,
 * so it carries no data.
 */
package com.zalvono.dsmail.net.vos;

public class ContactGroupVo {
    private int id;
    private String name;
    @SuppressWarnings("UnusedDeclaration")
    private ContactGroupAdditionalVo additional;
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

    static class ContactGroupAdditionalVo {
    }
}
