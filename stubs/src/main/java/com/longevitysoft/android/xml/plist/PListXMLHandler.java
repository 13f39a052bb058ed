// Stand-in for com.longevitysoft.android.xml.plist.PListXMLHandler (Android-PList-Parser, on no
// registry): turns the dd-plist tree that PListXMLParser read into the domain objects.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.Map;

public class PListXMLHandler {

    private PList plist;

    public PList getPlist() {
        return plist;
    }

    void setRoot(NSObject root) {
        plist = new PList(convert(root));
    }

    /**
     * Dicts and arrays keep their structure; every other value (string, number, date, ...) becomes
     * a String holding its text.
     */
    private static PListObject convert(NSObject object) {
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                dict.getConfigMap().put(entry.getKey(), convert(entry.getValue()));
            }
            return dict;
        }
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                array.add(convert(item));
            }
            return array;
        }
        // The library keeps numbers, dates and booleans as their own types; this stub makes
        // Strings.
        return new com.longevitysoft.android.xml.plist.domain.String(object.toString());
    }

}
