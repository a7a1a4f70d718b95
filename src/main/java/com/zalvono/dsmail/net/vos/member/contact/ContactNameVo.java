/*
 * Holds the given, family and additional parts of a name, each returned exactly as stored and
 * possibly null.
 */
package com.zalvono.dsmail.net.vos.member.contact;

public class ContactNameVo {

    private String given_name;
    private String family_name;
    private String additional_name;

    public String getGivenName() {
        return given_name;
    }

    public String getFamilyName() {
        return family_name;
    }

    public String getAdditionalName() {
        return additional_name;
    }

}
