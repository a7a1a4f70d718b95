package com.zalvono.dsmail.net.vos.member;

/**
 * Field names match the JSON keys. Only id and name are marked required, so every getter for an
 * optional field either falls back or may return null.
 */
public class LabelVo {
    private int     id;                 // @json:required
    private String  name;               // @json:required
    private String  full_name;          // @json:optional
    private String  path;               // @json:optional
    private String  text_color;         // @json:optional
    private String  background_color;   // @json:optional
    private LabelAdditionalVo additional; // @json:optional

    /**
     * Get label ID.
     * @return label ID.
     */
    public int getId() {
        return id;
    }

    /**
     * Get label name.
     * @return label name
     */
    public String getName() {
        return name;
    }

    /**
     * Get full name of the label
     * @return full name if set, otherwise the name
     */
    public String getFullName() {
        // Falls back to the short name when full_name is absent, so it is null only if name is
        // null too.
        return full_name != null? full_name : name;
    }

    /**
     * Get label path, e.g.mailSyno.Important
     * @return return path if path is not null, otherwise return the value of ID
     */
    public String getPath() {
        // Never null. Without a path the numeric ID comes back as text, e.g. id 7 gives "7".
        return path != null? path : id + "";
    }

    /**
     * Get text color
     * @return text color, possibly null
     */
    public String getTextColor() {
        return text_color;
    }

    public String getBackgroundColor() {
        return background_color;
    }

    /**
     * Whether the unread count is set.
     * @return true if the unread count is set
     */
    public boolean isWithUnreadCount() {
        return additional != null &&  additional.unread_count != null;
    }

    /**
     * Number of unread mail.
     * @return number of unread mail, 0 if not set.
     */
    public int getUnreadCount() {
        // Gives 0 both when the count is missing and when it is really zero, so call
        // isWithUnreadCount to tell these apart.
        return (additional != null &&  additional.unread_count != null)? additional.unread_count : 0;
    }

    private class LabelAdditionalVo {
        /**
         * Integer rather than int, so a missing count stays null instead of reading as 0.
         */
        Integer unread_count;
    }
}
