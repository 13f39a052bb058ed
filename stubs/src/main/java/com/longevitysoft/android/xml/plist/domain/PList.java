// Stand-in for com.longevitysoft.android.xml.plist.domain.PList (Android-PList-Parser, on no
// registry): the parsed property list.
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private final PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }

}
