// Stand-in for com.longevitysoft.android.xml.plist.domain.String (Android-PList-Parser, on no
// registry): a property list string.
package com.longevitysoft.android.xml.plist.domain;

public class String implements PListObject {

    private final java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }

}
