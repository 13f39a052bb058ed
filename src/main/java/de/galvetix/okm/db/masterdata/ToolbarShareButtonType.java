/*
 * Share options of the toolbar, each tied to a string key, with a reverse lookup.
 */
package de.galvetix.okm.db.masterdata;

public enum ToolbarShareButtonType {
    FACEBOOK("facebook_share_type"), TELL_A_FRIEND("tellafriend_share_type");

    private ToolbarShareButtonType(String key) {
        this.key = key;
    }

    private String key;

    public String getKey() {
        return this.key;
    }

    /**
     * Case-sensitive match on the key; unknown or null input returns null.
     */
    public static ToolbarShareButtonType fromString(String key) {
        for (ToolbarShareButtonType type : ToolbarShareButtonType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }
}
