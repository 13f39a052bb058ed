package by.alretia.android.common.xml;

import android.os.Bundle;

import by.alretia.android.common.worker.ProgressTracker;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an xml stream; the arguments come from the previous step of a task chain and the result
 * goes to the next one.
 */
public interface XmlHandler {

    Bundle parse(InputStream xmlStream, Bundle arguments) throws XmlPullParserException, IOException;

    Bundle parse(InputStream xmlStream, ProgressTracker tracker, Bundle arguments) throws XmlPullParserException,
            IOException;

}
