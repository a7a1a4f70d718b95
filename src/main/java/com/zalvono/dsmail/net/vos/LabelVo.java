/*
 * Describes a mail label with an id, a name and colours, plus an optional unread count held in the
 * nested additional object. getUnreadCount returns 0 both for a real zero and for a missing count,
 * so isWithUnreadCount is the way to tell whether a count is present.
 */
package com.zalvono.dsmail.net.vos;

@SuppressWarnings("UnumIsUsedOrCanBeConvertedToEnum")
public class LabelVo {
    private int id;
    private String name;
    private String text_color;
    private String background_color;
    @SuppressWarnings({"UnusedDeclaration", "InnerClassMayBeStatic"})
    private class LabelAdditionalVo {
        // Boxed Integer so an absent count stays null and can be told apart from zero.
        Integer unread_count;

    }
    private LabelAdditionalVo additional;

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

    public boolean isWithUnreadCount() {
        return additional != null && additional.unread_count != null;
    }

    public int getUnreadCount() {
        return additional != null && additional.unread_count != null ? additional.unread_count : 0;
    }
}
