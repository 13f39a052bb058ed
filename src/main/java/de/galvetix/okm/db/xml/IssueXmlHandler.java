/*
 * Reads an issue description in a plist-like XML layout with a pull parser and writes the issue,
 * its pages, their overlays and a nested table of contents to the database. Each parse method
 * notes the parser depth at its opening tag and loops to the matching end tag, so a nested method
 * consumes exactly its own element and returns the parser just past it. Each row is created first
 * to obtain an id that child rows can reference, then filled while parsing and updated. The pages
 * array and the contents array are each saved in one transaction. After the whole document the
 * issue gets its settings and external id, and the IssueMeta state moves from downloading to the
 * matching finished version.
 */
package de.galvetix.okm.db.xml;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.xml.DatabaseXmlHandler;

import de.galvetix.okm.db.OKMDatabaseHelper;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.db.entities.IssueSettings;
import de.galvetix.okm.db.entities.Overlay;
import de.galvetix.okm.db.entities.Page;
import de.galvetix.okm.db.entities.TableOfContentsEntry;
import de.galvetix.okm.db.masterdata.IssueState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IssueXmlHandler extends DatabaseXmlHandler<OKMDatabaseHelper> {

    private static final String TAG = IssueXmlHandler.class.getSimpleName();

    /**
     * Supplies the external id and the download state; its state is changed and saved after
     * parsing.
     */
    private final IssueMeta issueMeta;
    /**
     * Set by parseAndSaveRootDict and read by the page and contents parsers; it stays null when
     * the document has no dict, and then the final step is skipped. A second top-level dict would
     * create another issue and replace this reference.
     */
    protected Issue issue;

    public IssueXmlHandler(Context context, IssueMeta issueMeta) {
        super(context);
        this.issueMeta = issueMeta;
    }

    @Override
    protected Bundle parseInternal(InputStream inputStream, Bundle params) throws XmlPullParserException, IOException {
        // Passing null as the encoding lets the parser detect it from the document.
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(inputStream, null);
        int eventType;

        long ticks = System.currentTimeMillis();

        // Only dict start tags at this level are handled; parseAndSaveRootDict consumes the whole
        // dict, so its inner dict tags never reach this loop.
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            String tagName;

            switch (eventType) {
            case XmlPullParser.START_TAG:
                tagName = parser.getName();
                if ("dict".equals(tagName)) {
                    try {
                        parseAndSaveRootDict(parser);
                    }
                    catch (SQLException e) {
                        // A database error ends the parse, so a partly saved issue is never
                        // marked as downloaded.
                        LogUtils.LOGE(TAG, e.getMessage(), e);
                        throw new IOException(e);
                    }
                }
                break;
            }
        }

        if (issue != null) {
            try {
                // params may be null, and the issue's settings are then stored as null.
                IssueSettings issueSettings = (params != null ? (IssueSettings) params.getSerializable("issue_settings") : null);
                issue.setIssueSettings(issueSettings);
                issue.setExternalId(issueMeta.getExternalId());
                getDatabaseHelper().getIssueDao().update(issue);

                // Only the two downloading states are converted; any other state is logged and
                // saved unchanged.
                if (issueMeta.getState() == IssueState.DOWNLOADING_FULL) {
                    issueMeta.setState(IssueState.FULL_VERSION);
                }
                else if (issueMeta.getState() == IssueState.DOWNLOADING_PREVIEW) {
                    issueMeta.setState(IssueState.PREVIEW_VERSION);
                }
                else {
                    Log.e(
                            TAG,
                            "Cannot determine issue version (PREVIEW or FULL). IssueMeta.state must be one of (DOWNLOADING_PREVIEW or DOWNLOADING_FULL).");
                }

                getDatabaseHelper().getIssueMetaDao().update(issueMeta);
            }
            catch (SQLException e) {
                Log.e(TAG, "Error saving issue data: " + e.getMessage(), e);
                // If saving the issue fails, the state change on issueMeta is never saved.
                throw new IOException(e);
            }
        }

        // Elapsed wall-clock time of the whole parse, logged at debug level.
        ticks = System.currentTimeMillis() - ticks;
        LogUtils.LOGD(TAG, "parse finished in : " + ticks + "ms");

        // No result bundle is returned; the outcome is visible only in the database or as a thrown
        // exception.
        return null;
    }

    /**
     * Parse <dict> root element and fill database
     * 
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     * @throws SQLException
     */
    protected void parseAndSaveRootDict(XmlPullParser parser) throws SQLException, IOException,
            XmlPullParserException {
        String tagName = null;
        int eventType;
        // The issue row is written outside any transaction here, so a later rollback of pages or
        // contents leaves it in place.
        issue = new Issue();

        // Create issue entity
        getDatabaseHelper().getIssueDao().create(issue);

        int depth = parser.getDepth();
        // Holds the text of the latest key element; in this layout a key is followed by the value
        // element it names.
        String key = null;
        // Loops until the end tag at the dict's own depth, i.e. its closing tag; the END_DOCUMENT
        // check stops truncated input from looping forever.
        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();

                // A pages array is saved in one transaction, so a failure inside it rolls back all
                // of its pages and overlays together.
                if ("array".equals(tagName) && (key != null) && key.equals("pages")) {
                    getTransactionManager().callInTransaction(new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            parseAndSavePages(parser);
                            return null;
                        }
                    });
                }
                else if ("array".equals(tagName) && (key != null) && key.equals("table_of_contents")) {
                    getTransactionManager().callInTransaction(new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            parseAndSaveTOC(parser, null);
                            return null;
                        }
                    });
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                // Clearing tagName means whitespace text between elements is not taken as a key or
                // value.
                tagName = null;
            }
            else if (eventType == XmlPullParser.TEXT) {
                String text = parser.getText();

                // At this level only the pdf_name and title strings are kept; other keys are
                // skipped.
                if ("key".equals(tagName)) {
                    key = text;
                }
                else if ("string".equals(tagName)) {
                    if ("pdf_name".equals(key)) {
                        issue.setPdfName(text);
                    }
                    else if ("title".equals(key)) {
                        issue.setTitle(text);
                    }
                }
            }
        }
        // Stores the pdf name and title, which were read after the row was created.
        getDatabaseHelper().getIssueDao().update(issue);
    }

    /**
     * Parse <array> in <dict> element with key = 'pages'
     * 
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     * @throws SQLException
     */
    private void parseAndSavePages(XmlPullParser parser) throws SQLException, IOException, XmlPullParserException {
        String tagName = null;
        int eventType;

        // Pages are numbered from 0 in document order, so the third page dict gets number 2.
        int pageNumber = 0;

        int depth = parser.getDepth();
        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if ("dict".equals(tagName)) {
                    // parsePageDict has already created the row; this update saves the texts read
                    // after creation.
                    Page page = parsePageDict(parser, issue, pageNumber++);
                    getDatabaseHelper().getPageDao().update(page);
                }
            }
        }
    }

    private Page parsePageDict(XmlPullParser parser, Issue issue, int pageNumber) throws SQLException, IOException,
            XmlPullParserException {
        String key = null;
        String tagName = null;
        int eventType;
        Page page = new Page();
        page.setIssue(issue);
        page.setNumber(pageNumber);
        // Created before its overlays are read so they have a page id to reference.
        getDatabaseHelper().getPageDao().create(page);
        int depth = parser.getDepth();

        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();

                // Overlays are parsed and created as soon as their array appears, while the page
                // is still being filled.
                if ("array".equals(tagName) && (key != null) && key.equals("overlays")) {
                    parseAndSaveOverlays(parser, page);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                tagName = null;
            }
            else if (eventType == XmlPullParser.TEXT) {
                String text = parser.getText();

                if ("key".equals(tagName)) {
                    key = text;
                }
                else if ("string".equals(tagName) && "fulltext".equals(key)) {
                    page.setFullText(text);
                }
                else if ("string".equals(tagName) && "text".equals(key)) {
                    page.setText(text);
                }
            }
        }

        return page;
    }

    private void parseAndSaveOverlays(XmlPullParser parser, Page page) throws SQLException, IOException,
            XmlPullParserException {
        int eventType;
        String tagName;

        int depth = parser.getDepth();

        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();

                if ("dict".equals(tagName)) {
                    Overlay overlay = parseOverlayDict(parser);
                    // The page must be set before create because the overlay's page column is not
                    // null.
                    overlay.setPage(page);
                    getDatabaseHelper().getOverlayDao().create(overlay);
                }
            }
        }

    }

    /**
     * Builds the overlay only in memory; the caller links it to its page and saves it.
     */
    private Overlay parseOverlayDict(XmlPullParser parser) throws IOException, XmlPullParserException {
        String key = null;
        String tagName = null;
        int eventType;
        Overlay overlay = new Overlay();
        int depth = parser.getDepth();

        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
            }
            else if (eventType == XmlPullParser.END_TAG) {
                tagName = null;
            }
            else if (eventType == XmlPullParser.TEXT) {
                String text = parser.getText();

                if ("key".equals(tagName)) {
                    key = text;
                }
                else if ("string".equals(tagName)) {
                    if ("type".equals(key)) {
                        overlay.setType(text);
                    }
                    else if ("target".equals(key)) {
                        overlay.setTarget(text);
                    }
                    else if ("url".equals(key)) {
                        overlay.setUrl(text);
                    }
                    else if ("origin_x".equals(key)) {
                        // Coordinates are read from string elements and doubled before storing;
                        // for example origin_x 50 is stored as 100, which a rectangle overlay
                        // reports as 100/709. Text that is not a number throws
                        // NumberFormatException, which this method does not catch.
                        overlay.setX1(Float.parseFloat(text) * 2);
                    }
                    else if ("origin_y".equals(key)) {
                        overlay.setY1(Float.parseFloat(text) * 2);
                    }
                    else if ("origin_right_x".equals(key)) {
                        overlay.setX2(Float.parseFloat(text) * 2);
                    }
                    else if ("origin_right_y".equals(key)) {
                        overlay.setY2(Float.parseFloat(text) * 2);
                    }
                }

            }
        }

        return overlay;
    }

    protected void parseAndSaveTOC(XmlPullParser parser, TableOfContentsEntry parentTocEntry) throws SQLException,
            IOException, XmlPullParserException {
        String tagName;
        int eventType;

        int depth = parser.getDepth();

        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();

                if ("dict".equals(tagName)) {

                    // The entry row already exists when this returns, and its subsections were
                    // saved with it as their parent.
                    TableOfContentsEntry tocEntry = parseTOCEntryDict(parser, issue);
                    tocEntry.setParent(parentTocEntry);
                    // Only top-level entries are linked to the issue; nested entries reach it
                    // through their parent chain.
                    if (parentTocEntry == null) {
                        tocEntry.setIssue(issue);
                    }
                    // Saves the parent, the issue link and the fields read after the row was
                    // created.
                    getDatabaseHelper().getTableOfContentsEntryDao().update(tocEntry);
                }
            }
        }
    }

    private TableOfContentsEntry parseTOCEntryDict(XmlPullParser parser, Issue issue) throws SQLException, IOException,
            XmlPullParserException {
        String key = null;
        String tagName = null;
        int eventType;
        TableOfContentsEntry tocEntry = new TableOfContentsEntry();
        // Created before its fields are parsed so that subsection entries can point to its id.
        getDatabaseHelper().getTableOfContentsEntryDao().create(tocEntry);
        int depth = parser.getDepth();

        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();

                // A subsection array recurses with this entry as parent, so the stored nesting
                // follows the document's nesting.
                if ("array".equals(tagName) && (key != null) && key.equals("subsection")) {
                    parseAndSaveTOC(parser, tocEntry);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                tagName = null;
            }
            else if (eventType == XmlPullParser.TEXT) {
                String text = parser.getText();

                if ("key".equals(tagName)) {
                    key = text;
                }
                else if ("string".equals(tagName) && "backgroundImage".equals(key)) {
                    tocEntry.setBackgroundImage(text);
                }
                else if ("integer".equals(tagName) && "pagenumber".equals(key)) {
                    // The document counts pages from 1 and stored pages count from 0, so
                    // pagenumber 1 becomes 0 and matches the first page dict; text that is not a
                    // number throws NumberFormatException.
                    tocEntry.setPageNumber(Integer.parseInt(text) - 1);
                }
                else if ("string".equals(tagName) && "title".equals(key)) {
                    tocEntry.setTitle(text);
                }
                else if ("string".equals(tagName) && "icon".equals(key)) {
                    tocEntry.setIcon(text);
                }
            }
        }

        return tocEntry;
    }
}
