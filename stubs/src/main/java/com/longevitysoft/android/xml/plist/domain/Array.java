// Stand-in for com.longevitysoft.android.xml.plist.domain.Array (Android-PList-Parser, on no
// registry): a property list array.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends ArrayList<PListObject> implements PListObject {
}
