/*
 * Holds one calendar's settings: identifiers, display name, colour, description, sharing,
 * privilege, notification options and visibility flags. No code here assigns any field, so each
 * holds the Java default (null, 0 or false) until something outside sets it, and only four fields
 * are read through getters.
 */
package com.zalvono.dsmail.net.vos;

public class CalendarVo {
    float modify_time;
    long user_no;
    String original_cal_id;
    String cal_id;
    String cal_displayname;
    String cal_color;
    String cal_description;
    String cal_extra_info;
    String ug_name;
    String cal_public_sharing_id;
    String cal_privilege;
    boolean default_calendar;
    String notify_evt_set;
    String notify_evt_create;
    String notify_evt_delete;
    String notify_evt_rsvp;
    boolean is_hidden_in_cal;
    String notify_daily_agenda;
    boolean is_hidden_in_list;

    public String getCalId() {
        return cal_id;
    }

    public String getOriginalCalId() {
        return original_cal_id;
    }

    public String getDisplayName() {
        return cal_displayname;
    }

    public String getDescription() {
        return cal_description;
    }
}
