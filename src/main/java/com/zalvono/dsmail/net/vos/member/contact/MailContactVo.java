/*
 * Read-only mail contact that combines top-level identity fields with an optional additional block
 * holding a detail record and a list of mail contact groups. Each detail getter walks additional,
 * then contact_detail, then the field, and substitutes a fallback when a step is null: null for
 * the two name records and an empty list for the list getters. Note and nickname return an empty
 * string only when additional or contact_detail is missing. Organization and title are stored as
 * lists, but only their first entry is exposed.
 */
package com.zalvono.dsmail.net.vos.member.contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MailContactVo {

    private int id;
    private String name;
    private String primary_mail;
    private List<String> mail;
    private ContactAdditionalVo additional;
    /**
     * Starts as true, so unless something assigns false, isEditable reports the contact as
     * editable.
     */
    private boolean is_editable = true;
    private String source;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryMail() {
        return primary_mail;
    }

    public List<String> getMail() {
        // Unlike the other list getters, this returns a new mutable ArrayList when mail is null,
        // so a caller can add to it, but those additions are not stored back on this object.
        return (mail == null) ? new ArrayList<String>() : mail;
    }

    public List<MailContactGroupVo> getGroupList() {
        if (additional != null && additional.group != null) {
            return additional.group;
        } else {
            // Falls back to an immutable empty list when either additional or its group list is
            // missing.
            return Collections.emptyList();
        }
    }

    public ContactNameVo getNameDetail() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.name != null) {
            return additional.contact_detail.name;
        } else {
            return null;
        }
    }

    /**
     * Phonetic details use the same ContactNameVo type as the main name, so they expose the same
     * given, family and additional parts.
     */
    public ContactNameVo getPhoneticDetail() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.phonetic != null) {
            return additional.contact_detail.phonetic;
        } else {
            return null;
        }
    }

    public List<ContactItemVo<String>> getMailDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.mail != null) {
            return additional.contact_detail.mail;
        } else {
            return Collections.emptyList();
        }
    }

    public List<ContactItemVo<String>> getPhoneDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.tel != null) {
            return additional.contact_detail.tel;
        } else {
            return Collections.emptyList();
        }
    }

    public List<ContactItemVo<String>> getUrlDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.url != null) {
            return additional.contact_detail.url;
        } else {
            return Collections.emptyList();
        }
    }

    public List<ContactItemVo<String>> getImDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.im != null) {
            return additional.contact_detail.im;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Dates are structured DateVo entries, not strings; for example, year 1990, month 5 and day 12
     * are read back through getYear, getMonth and getDay.
     */
    public List<ContactItemVo<DateVo>> getDateDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.date != null) {
            return additional.contact_detail.date;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Addresses are AddressVo items rather than ContactItemVo, so each one carries a type list and
     * a street but no generic data field.
     */
    public List<AddressVo> getAdrDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.adr != null) {
            return additional.contact_detail.adr;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Never returns null; it falls back to an immutable empty list.
     */
    private List<String> getOrganizationList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.org != null) {
            return additional.contact_detail.org;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Only the first organization is exposed: an org list of A then B returns A, and a missing or
     * empty list returns an empty string.
     */
    public String getOrganization() {
        List<String> organizationList = getOrganizationList();
        if (organizationList != null && !organizationList.isEmpty()) {
            return organizationList.get(0);
        } else {
            return "";
        }
    }

    private List<String> getTitleList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.title != null) {
            return additional.contact_detail.title;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Behaves like getOrganization: a title list of Manager then Lead returns Manager, and a
     * missing or empty list returns an empty string.
     */
    public String getTitle() {
        List<String> titleList = getTitleList();
        if (titleList != null && !titleList.isEmpty()) {
            return titleList.get(0);
        } else {
            return "";
        }
    }

    /**
     * The empty string applies only when additional or contact_detail is missing; a detail record
     * that has no note still yields null, so callers should check for both.
     */
    public String getNote() {
        if (additional != null && additional.contact_detail != null) {
            return additional.contact_detail.note;
        } else {
            return "";
        }
    }

    /**
     * Like getNote, this gives an empty string only for a missing additional or contact_detail,
     * and null when the detail record lacks a nickname.
     */
    public String getNickName() {
        if (additional != null && additional.contact_detail != null) {
            return additional.contact_detail.nick_name;
        } else {
            return "";
        }
    }

    public boolean isEditable() {
        return is_editable;
    }

    public String getSource() {
        return source;
    }

    /**
     * Every field of this detail record may be absent, which is why each getter checks the whole
     * chain before reading it.
     */
    static class ContactDetailVo {
        ContactNameVo name;
        ContactNameVo phonetic;
        String nick_name;
        List<ContactItemVo<String>> mail;
        List<ContactItemVo<String>> tel;
        List<ContactItemVo<String>> url;
        List<ContactItemVo<String>> im;
        List<ContactItemVo<DateVo>> date;
        List<AddressVo> adr;
        List<String> org;
        List<String> title;
        String note;
    }

    static class ContactAdditionalVo {
        ContactDetailVo contact_detail;
        List<MailContactGroupVo> group;
    }

    /**
     * The type is a list here, so one address can carry several type strings.
     */
    public static class AddressVo {
        List<String> type;
        private String street;

        public String getStreet() {
            return street;
        }

        public List<String> getType() {
            return type;
        }
    }

    /**
     * The date parts are plain ints, so an unset part reads as 0 rather than null.
     */
    public static class DateVo {
        private int year;
        private int month;
        private int day;

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }

    /**
     * Unlike CompleteContactVo.ContactItemVo, this entry holds a list of type strings and has no
     * read-only flag.
     */
    public static class ContactItemVo<T> {
        List<String> type;
        T data;

        public T getData() {
            return data;
        }

        public List<String> getType() {
            return type;
        }
    }

}
