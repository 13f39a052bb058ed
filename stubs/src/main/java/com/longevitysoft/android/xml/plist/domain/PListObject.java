// Stand-in for com.longevitysoft.android.xml.plist.domain.PListObject (Android-PList-Parser, on no
// registry): any value of a property list.
package com.longevitysoft.android.xml.plist.domain;

public interface PListObject {
}
