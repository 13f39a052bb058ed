/*
 * Feeds a property-list document through PListXMLParser with a PListXMLHandler and walks the
 * resulting tree. The tree is a root Dict holding a string, an array of two strings and a nested
 * Dict. The parse is then repeated from a String to check that the same handler yields the same
 * root again.
 */
package com.longevitysoft.android.xml.plist;

import static org.junit.Assert.assertEquals;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PListXMLParserTest {

    @Test
    public void readsDictWithStringArrayAndNestedDict() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\"><dict>"
                + "<key>title</key><string>Katalog</string>"
                + "<key>contents</key><array><string>a</string><string>b</string></array>"
                + "<key>versions</key><dict><key>stores_db</key><string>2</string></dict>"
                + "</dict></plist>";
        PListXMLParser parser = new PListXMLParser();
        // The handler builds the tree and must be set before parse is called. getHandler later
        // returns it to read the result.
        parser.setHandler(new PListXMLHandler());
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        Dict root = (Dict) parser.getHandler().getPlist().getRootElement();
        assertEquals("Katalog", root.getString("title").getValue());
        Array contents = root.getArray("contents");
        assertEquals(2, contents.size());
        StringBuilder items = new StringBuilder();
        for (PListObject item : contents) {
            // The name is fully qualified because the plist String type clashes with
            // java.lang.String.
            items.append(((com.longevitysoft.android.xml.plist.domain.String) item).getValue());
        }
        assertEquals("ab", items.toString());
        assertEquals("2", ((Dict) root.getPlistObject("versions")).getString("stores_db").getValue());

        // The same through parse(String).
        parser.parse(xml);
        assertEquals("Katalog", ((Dict) parser.getHandler().getPlist().getRootElement()).getString("title").getValue());
    }
}
