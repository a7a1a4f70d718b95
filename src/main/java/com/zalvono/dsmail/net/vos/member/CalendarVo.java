/*
 * Value object for one calendar entry, exposing its id, display name and write access.
 */
package com.zalvono.dsmail.net.vos.member;

public class CalendarVo {

    private String cal_id;
    private String cal_displayname;
    private String cal_privilege;

    public String getCalId() {
        return cal_id;
    }

    public String getDisplayName() {
        return cal_displayname;
    }

    /**
     * Exact, case-sensitive match, so "rw" or a null privilege gives false.
     */
    public boolean isWritable() {
        return "RW".equals(cal_privilege);
    }
}
