/*
 * Reads a downloaded issue document and records it as the downloaded version of its metadata
 * entry. The inherited parseAndSaveRootDict saves the content of each dict element. Once parsing
 * ends, the inherited issue, if set, gets its settings from the arguments and the meta's external
 * id. The meta state then moves from DOWNLOADING_FULL to FULL_VERSION, or from DOWNLOADING_PREVIEW
 * to PREVIEW_VERSION, and both rows are updated. Each SQL error is rethrown as IOException.
 */
package de.galvetix.hornbach.db.xml;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import by.alretia.android.common.utils.LogUtils;

import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.okm.db.entities.IssueSettings;
import de.galvetix.okm.db.masterdata.IssueState;
import de.galvetix.okm.db.xml.IssueXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HornbachIssueXmlHandler extends IssueXmlHandler {

    /**
     * Same object the superclass receives; its state is changed and saved after parsing.
     */
    HornbachIssueMeta hornbachIssueMeta;
    private static final String TAG = LogUtils.makeLogTag(HornbachIssueXmlHandler.class);

    public HornbachIssueXmlHandler(Context context, HornbachIssueMeta hornbachIssueMeta) {
        super(context, hornbachIssueMeta);
        this.hornbachIssueMeta = hornbachIssueMeta;
    }

    @Override
    protected Bundle parseInternal(InputStream xmlStream, Bundle arguments) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // A null encoding lets the parser detect it from the document.
        parser.setInput(xmlStream, null);
        // Start time for the duration logged at the end.
        long totalTicks = System.currentTimeMillis();
        // Every dict start tag in the document is handed to parseAndSaveRootDict, and an SQL error
        // there ends the parse, so a partly saved issue is never marked as downloaded.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("dict".equals(parser.getName())) {
                    try {
                        parseAndSaveRootDict(parser);
                    } catch (SQLException e) {
                        LogUtils.LOGE(TAG, e.getMessage(), e);
                        throw new IOException(e);
                    }
                }
            }
        }

        // When no issue was set while parsing, neither the issue nor the meta state is touched.
        if (issue != null) {
            try {
                // Arguments may be null, and then the issue's settings are set to null; a value
                // under "issue_settings" of another type throws ClassCastException.
                IssueSettings issueSettings = (IssueSettings) (arguments != null ? arguments.getSerializable("issue_settings")
                        : null);

                issue.setIssueSettings(issueSettings);

                // Links the saved issue to its metadata entry through the shared external id.
                issue.setExternalId(hornbachIssueMeta.getExternalId());

                getDatabaseHelper().getIssueDao().update(issue);

                // Any other state is only logged, and the meta is still written back with its
                // state unchanged.
                if (hornbachIssueMeta.getState() == IssueState.DOWNLOADING_FULL) {
                    hornbachIssueMeta.setState(IssueState.FULL_VERSION);
                } else if (hornbachIssueMeta.getState() == IssueState.DOWNLOADING_PREVIEW) {
                    hornbachIssueMeta.setState(IssueState.PREVIEW_VERSION);
                } else {
                    Log.e(TAG,
                            "Cannot determine issue version (PREVIEW or FULL). IssueMeta.state must be one of (DOWNLOADING_PREVIEW or DOWNLOADING_FULL).");
                }

                ((HornbachDatabaseHelper) getDatabaseHelper()).getHornbachIssueMetaDao().update(hornbachIssueMeta);

            } catch (SQLException e) {
                // Wrapped like the parse-loop error, so callers see one exception type for save
                // failures.
                Log.e(TAG, "Error saving issue data: " + e.getMessage(), e);
                throw new IOException(e);
            }
        }
        LogUtils.LOGD(TAG, "parse finished in : " + (System.currentTimeMillis() - totalTicks) + "ms");
        return null;
    }

}
