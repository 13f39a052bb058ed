/*
 * Checks that a ComplexTask runs its steps in order and passes each step's output bundle to the
 * next step. In the first case an archive is unpacked, an XML file from it is parsed, and a
 * capturing step records what it receives. In the second case the first step fails, and the task
 * must end in ERROR without running the later step. Robolectric is needed because the XML parser
 * and Bundle come from the Android API.
 */
package by.alretia.android.common.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.util.Xml;

import by.alretia.android.common.worker.tasks.ParseXmlTask;
import by.alretia.android.common.worker.tasks.UnzipTask;
import by.alretia.android.common.xml.XmlHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ComplexTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Reads the text of the root element into "title". */
    private static final XmlHandler TITLE_HANDLER = new XmlHandler() {
        @Override
        public Bundle parse(InputStream xmlStream, Bundle arguments) throws XmlPullParserException, IOException {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding makes the parser detect it from the stream. nextTag then moves to
            // the root start tag and nextText returns its text, so the archived file yields title
            // "Katalog".
            parser.setInput(xmlStream, null);
            parser.nextTag();
            Bundle result = new Bundle();
            result.putString("title", parser.nextText());
            return result;
        }

        @Override
        public Bundle parse(InputStream xmlStream, ProgressTracker tracker, Bundle arguments) throws XmlPullParserException, IOException {
            // The tracker is ignored, so both variants return the same bundle.
            return parse(xmlStream, arguments);
        }
    };

    /** Keeps the arguments handed to it. */
    private static class CaptureStep extends BaseProgressRunnable {
        Bundle received;
        boolean ran;

        @Override
        public void run() {
            ran = true;
            // inputArgs already holds the previous step's output when run is called, as the first
            // test expects.
            received = inputArgs;
        }
    }

    @Test
    public void unzipThenParseFinishesAndHandsTheResultOn() throws Exception {
        File zip = tmp.newFile("issue.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The directory entry comes before the file entry, so the unpacking must handle both kinds
        // of entry.
        out.putNextEntry(new ZipEntry("res/"));
        out.putNextEntry(new ZipEntry("res/issue.xml"));
        out.write("<issue>Katalog</issue>".getBytes("UTF-8"));
        out.close();
        // This directory is not created here. The parse step reads res/issue.xml beneath it, so
        // the unpacking must create the tree.
        File dest = new File(tmp.getRoot(), "unzipped");

        CaptureStep capture = new CaptureStep();
        // One float is given for each of the three steps. After all of them finish, the tracker is
        // expected to read exactly 1.
        ComplexTask task = new ComplexTask("issue", new ProgressRunnable[]{
                new UnzipTask(zip.getPath(), dest.getPath(), true),
                new ParseXmlTask(TITLE_HANDLER, new File(dest, "res/issue.xml").getPath()),
                capture}, new float[]{0.5f, 1f, 1f});

        TaskResult result = task.call();

        assertEquals(TaskResult.Status.FINISHED, result.getStatus());
        assertEquals("issue", result.getTaskId());
        assertEquals("Katalog", capture.received.getString("title"));
        assertEquals(1f, task.getProgressTracker().getProgress(), 0f);
        assertFalse("zip deleted after unzip", zip.exists());
    }

    @Test
    public void failingStepEndsInError() throws Exception {
        CaptureStep capture = new CaptureStep();
        ComplexTask task = new ComplexTask("broken",
                new UnzipTask(new File(tmp.getRoot(), "missing.zip").getPath(), tmp.getRoot().getPath(), false),
                capture);

        // The missing archive makes the first step fail, and the capture step must never run after
        // that.
        assertEquals(TaskResult.Status.ERROR, task.call().getStatus());
        assertFalse(capture.ran);
    }
}
