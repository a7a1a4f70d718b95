/*
 * Extends the base contact with a nested additional block that carries both detailed contact
 * fields and the extra info the base class reads. Getters walk additional, then contact_detail,
 * then the field. If any step is missing, name, nickname and note come back null, and the mail,
 * phone and IM getters come back as an empty list. The nickname override reads contact_detail, so
 * the nick_name inside extra_info is not consulted for this type.
 */
package com.zalvono.dsmail.net.vos.member.contact;

import java.util.Collections;
import java.util.List;

public class CompleteContactVo extends BaseContactVo {

    private ContactAdditionalVo additional;

    public ContactNameVo getNameDetail() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.name != null) {
            return additional.contact_detail.name;
        } else {
            return null;
        }
    }

    /**
     * Replaces the base lookup: if additional is present but contact_detail is missing, this
     * returns null even when extra_info holds a nickname.
     */
    @Override
    public String getNickName() {
        if (additional != null && additional.contact_detail != null) {
            return additional.contact_detail.nick_name;
        }
        return null;
    }

    public List<ContactItemVo<String>> getMailDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.mail != null) {
            return additional.contact_detail.mail;
        } else {
            // The fallback is an immutable empty list, so callers must not add to it; a present
            // list is returned as is.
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

    public List<ContactItemVo<String>> getImDetailList() {
        if (additional != null && additional.contact_detail != null && additional.contact_detail.im != null) {
            return additional.contact_detail.im;
        } else {
            return Collections.emptyList();
        }
    }

    public String getNote() {
        if (additional != null && additional.contact_detail != null) {
            return additional.contact_detail.note;
        } else {
            return null;
        }
    }

    /**
     * Supplies the base class's extra block; a null additional makes every base-derived check fall
     * back to its default.
     */
    @Override
    protected ExtraContactInfoVo getExtra() {
        if (additional != null) {
            return additional.extra_info;
        } else {
            return null;
        }
    }

    static class ContactDetailVo {
        ContactNameVo name;
        String nick_name;
        List<ContactItemVo<String>> mail;
        List<ContactItemVo<String>> tel;
        List<ContactItemVo<String>> im;
        String note;
    }

    static class ContactAdditionalVo {
        ContactDetailVo contact_detail;
        ExtraContactInfoVo extra_info;
    }

    /**
     * Typed entry that pairs a value with a single type string and a read-only flag; the mail,
     * phone and IM lists here use it with String values.
     */
    public static class ContactItemVo<T> {
        String type;
        boolean is_readonly;
        T data;

        public T getData() {
            return data;
        }

        public String getType() {
            return type;
        }

        public boolean isReadOnly() {
            return is_readonly;
        }
    }

}
