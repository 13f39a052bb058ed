// Stand-in for com.longevitysoft.android.xml.plist.domain.Dict (Android-PList-Parser, on no
// registry): a property list dictionary.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict implements PListObject {

    private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    public PListObject getPlistObject(java.lang.String key) {
        return configMap.get(key);
    }

    public String getString(java.lang.String key) {
        return (String) configMap.get(key);
    }

    public Array getArray(java.lang.String key) {
        return (Array) configMap.get(key);
    }

}
