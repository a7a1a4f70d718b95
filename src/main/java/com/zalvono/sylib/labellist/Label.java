package com.zalvono.sylib.labellist;

/**
 * A label that {@link LabelListView} can show: its name and colours (RGB, with or without an
 * alpha byte). A nested label's name is its path, its parts joined by the path separator.
 */
public interface Label {

    String getName();

    int getFgColor();

    int getBgColor();

    default String getPathSeparator() {
        return "/";
    }

    default boolean isFirstLevel() {
        return true;
    }
}
