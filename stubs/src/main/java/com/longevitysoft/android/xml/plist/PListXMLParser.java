// Stand-in for com.longevitysoft.android.xml.plist.PListXMLParser (Android-PList-Parser, on no
// registry): the parsing is handed to dd-plist (com.googlecode.plist:dd-plist).
package com.longevitysoft.android.xml.plist;

import com.dd.plist.PropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Parses a property list and hands the result to its handler.
 */
public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    /**
     * @throws IllegalStateException if the stream holds no valid property list
     */
    public void parse(InputStream is) throws IOException {
        try {
            handler.setRoot(PropertyListParser.parse(is));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalStateException if the text is no valid property list
     */
    public void parse(String xml) {
        try {
            parse(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

}
