/*
 * Parses the XML file at xmlPath with the given XmlHandler as one step of a ComplexTask. The
 * previous step's Bundle goes in as inputArgs, and the Bundle the handler returns becomes
 * outputArgs for the next step. Any failure in opening, parsing or closing the file is logged and
 * rethrown as ExecutionRuntimeException, so the task ends with ERROR.
 */
package by.alretia.android.common.worker.tasks;

import android.util.Log;

import by.alretia.android.common.worker.BaseProgressRunnable;
import by.alretia.android.common.worker.ExecutionRuntimeException;
import by.alretia.android.common.worker.ProgressRunnable;
import by.alretia.android.common.xml.XmlHandler;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Universal way for parsing xml files.
 * Uses {@link by.alretia.android.common.xml.XmlHandler}.
 */
public class ParseXmlTask extends BaseProgressRunnable implements ProgressRunnable {

    private static final String TAG = ParseXmlTask.class.getSimpleName();

    private final XmlHandler xmlHandler;
    private final String xmlPath;

    public ParseXmlTask(XmlHandler xmlHandler, String xmlPath) {
        this.xmlHandler = xmlHandler;
        this.xmlPath = xmlPath;
    }

    @Override
    public void run() {
        try {
            InputStream is = new BufferedInputStream(new FileInputStream(xmlPath));
            try {
                outputArgs = xmlHandler.parse(is, inputArgs);
                // Progress jumps from 0 to the top of the step's range only after parsing returns;
                // there are no updates in between.
                getProgressTracker().setProgress(1);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                throw new ExecutionRuntimeException(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                        // An exception thrown here replaces any parse exception that is already
                        // being thrown.
                        throw new ExecutionRuntimeException(e);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new ExecutionRuntimeException(e);
        }
    }

}
