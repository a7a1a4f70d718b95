/*
 * Event carrying an action string and a set of selected image ids; updateSelect, the only way to
 * build one, tags the set with ACTION_UPDATE_SELECT.
 */
package com.zalvono.sylibx.imagepicker.data;

import java.util.Set;

public class ImageEvent {
    public static final String ACTION_UPDATE_SELECT = "update_select";
    private String action;
    private Set<Long> selectedIds;

    public String action() {
        return action;
    }
    public Set<Long> selectedIds() { return selectedIds; }

    /**
     * Private, so every instance comes from a factory method; the id set is stored as passed, not
     * copied.
     */
    private ImageEvent(String action, Set<Long> ids) {
        this.action = action;
        this.selectedIds = ids;
    }

    public static ImageEvent updateSelect(Set<Long> ids) {
        return new ImageEvent(ACTION_UPDATE_SELECT, ids);
    }
}
