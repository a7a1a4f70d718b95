/*
 * Minimal contact that adds only an additional block holding extra info, which getExtra passes to
 * the base class; a null block returns null, so the base getters fall back to their defaults.
 */
package com.zalvono.dsmail.net.vos.member.contact;

public class SimpleContactVo extends BaseContactVo {

    private ContactAdditionalVo additional;

    @Override
    protected ExtraContactInfoVo getExtra() {
        if (additional != null) {
            return additional.extra_info;
        } else {
            return null;
        }
    }

    static class ContactAdditionalVo {
        ExtraContactInfoVo extra_info;
    }

}
