/*
 * Models one contact. Core fields (id, source, name, primary address, address list, editable flag)
 * sit at the top level, while group membership and detailed card fields sit in the nested
 * additional and contact_detail objects. Most getters walk that nested chain and test each level
 * for null, so callers get an empty list, an empty string or null instead of a
 * NullPointerException when a level is absent. The public nested types hold the name parts, typed
 * items, addresses and dates that those getters hand out.
 */
package com.zalvono.dsmail.net.vos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactVo {
    private int id;
    private String source;
    private String name;
    private String primary_mail;
    private List<String> mail;
    @SuppressWarnings("UnusedDeclaration")
    private ContactAdditionalVo additional;
    /**
     * Starts as true, so a contact counts as editable unless something sets the field to false.
     */
    private boolean is_editable = true;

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
        // When mail is set, the stored list itself is returned. A missing list yields a fresh
        // empty ArrayList on each call, so anything added to it is not kept.
        return mail != null ? mail : new ArrayList<String>();
    }

    public List<ContactGroupVo> getGroupList() {
        // Returns the shared immutable empty list when either additional or its group list is
        // null; adding to that result throws UnsupportedOperationException.
        return additional != null && additional.group != null ? additional.group : Collections.<ContactGroupVo>emptyList();
    }

    public ContactNameVo getNameDetail() {
        // Unlike the list getters, the name and phonetic getters return null when any level of the
        // chain is missing, so callers must check the result.
        return additional != null && additional.contact_detail != null && additional.contact_detail.name != null ? additional.contact_detail.name : null;
    }

    public ContactNameVo getPhoneticDetail() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.phonetic != null ? additional.contact_detail.phonetic : null;
    }

    public List<ContactItemVo<String>> getMailDetailList() {
        // The tel, url, im, date and adr getters follow the same pattern: each falls back to an
        // immutable empty list when additional, contact_detail or the list itself is null.
        return additional != null && additional.contact_detail != null && additional.contact_detail.mail != null ? additional.contact_detail.mail : Collections.<ContactItemVo<String>>emptyList();
    }

    public List<ContactItemVo<String>> getPhoneDetailList() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.tel != null ? additional.contact_detail.tel : Collections.<ContactItemVo<String>>emptyList();
    }

    public List<ContactItemVo<String>> getUrlDetailList() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.url != null ? additional.contact_detail.url : Collections.<ContactItemVo<String>>emptyList();
    }

    public List<ContactItemVo<String>> getImDetailList() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.im != null ? additional.contact_detail.im : Collections.<ContactItemVo<String>>emptyList();
    }

    public List<ContactItemVo<DateVo>> getDateDetailList() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.date != null ? additional.contact_detail.date : Collections.<ContactItemVo<DateVo>>emptyList();
    }

    public List<AddressVo> getAdrDetailList() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.adr != null ? additional.contact_detail.adr : Collections.<AddressVo>emptyList();
    }

    private List<String> getOrganizationList() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.org != null ? additional.contact_detail.org : Collections.<String>emptyList();
    }

    public String getOrganization() {
        List<String> organizationList = getOrganizationList();
        // Only the first organization is used, and an absent or empty list gives the empty string.
        // For example, org = ["A", "B"] gives "A".
        return organizationList != null && !organizationList.isEmpty() ? organizationList.get(0) : "";
    }

    private List<String> getTitleList() {
        return additional != null && additional.contact_detail != null && additional.contact_detail.title != null ? additional.contact_detail.title : Collections.<String>emptyList();
    }

    public String getTitle() {
        List<String> titleList = getTitleList();
        // Same rule as getOrganization: the first title, or the empty string.
        return titleList != null && !titleList.isEmpty() ? titleList.get(0) : "";
    }

    public String getNote() {
        // The empty string comes back only when additional or contact_detail is missing. If
        // contact_detail exists but note is unset, the result is null.
        return additional != null && additional.contact_detail != null ? additional.contact_detail.note : "";
    }

    public String getNickName() {
        // Same rule as getNote: the empty string for a missing parent, null for an unset
        // nick_name.
        return additional != null && additional.contact_detail != null ? additional.contact_detail.nick_name : "";
    }

    public boolean isEditable() {
        return is_editable;
    }

    public String getSource() {
        return source;
    }

    static class ContactAdditionalVo {
        List<ContactGroupVo> group;
        ContactDetailVo contact_detail;
    }

    static class ContactDetailVo {
        ContactNameVo name;
        ContactNameVo phonetic;
        List<ContactItemVo<String>> mail;
        List<ContactItemVo<String>> tel;
        List<ContactItemVo<String>> url;
        List<ContactItemVo<String>> im;
        List<String> org;
        List<String> title;
        List<ContactItemVo<DateVo>> date;
        List<AddressVo> adr;
        String note;
        String nick_name;
    }

    public static class ContactNameVo {
        String given_name;
        String family_name;
        String additional_name;

        public String getTotalName() {
            // Joins the given, additional and family names with single spaces and turns each null
            // part into an empty string. Both spaces are always kept, so given "Ann" with the
            // other two null gives "Ann" followed by two spaces.
            return (given_name != null ? given_name : "") + " " + (additional_name != null ? additional_name : "") + " " + (family_name != null ? family_name : "");
        }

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

    /**
     * getStreet and getType return the stored values with no null fallback.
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
     * Pairs a value with its type labels. getType returns the list as stored, so it is null when
     * unset.
     */
    public static class ContactItemVo<T> {
        List<String> type;
        // it could be String or DateVo
        T data;

        public T getData() {
            return data;
        }

        public List<String> getType() {
            return type;
        }
    }

    /**
     * Year, month and day default to 0 when not set, and nothing here checks their ranges.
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
}
