/*
 * Holds one sticker's id, category, name, last-modified time, and default height and width.
 */
package com.zalvono.dsmail.net.vos.member;

public class StickerVo {
    private int id;
    private int category;
    private String name;
    private long last_modified;
    private int default_height;
    private int default_width;

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        // A null name comes back as an empty string, never null.
        return name != null ? name : "";
    }

    public long getLastModifiedTime() {
        return last_modified;
    }

    public int getDefaultHeight() {
        return default_height;
    }

    public int getDefaultWidth() {
        return default_width;
    }
}
