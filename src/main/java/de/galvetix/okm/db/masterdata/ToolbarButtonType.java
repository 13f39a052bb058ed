/*
 * Kinds of toolbar button, each tied to a lowercase string key, with a lookup from the key back to
 * the constant.
 */
package de.galvetix.okm.db.masterdata;

public enum ToolbarButtonType {
    TABLE_OF_CONTENTS_TYPE("table_of_contents_type"), THUMBNAIL_PREVIEW_TYPE("thumbnail_preview_type"), FLEXIBLE_SPACE_TYPE(
            "flexible_space_type"), WEBLINK_TYPE("weblink_type"), BOOKMARKS_TYPE("bookmarks_type"), FIRST_PAGE_TYPE(
            "first_page_type"), SHARE_TYPE("share_type"), HELP_TYPE("help_type");

    private ToolbarButtonType(String key) {
        this.key = key;
    }

    private String key;

    String getKey() {
        return key;
    }

    /**
     * Compares each constant's key with case-sensitive equals; an unknown or null key gives null
     * rather than an exception.
     */
    public static ToolbarButtonType fromString(String key) {
        for (ToolbarButtonType buttonType : ToolbarButtonType.values()) {
            if (buttonType.getKey().equals(key)) {
                return buttonType;
            }
        }
        return null;
    }
}
