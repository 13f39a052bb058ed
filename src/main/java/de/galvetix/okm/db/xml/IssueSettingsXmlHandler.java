/*
 * Turns an issue settings plist into an IssueSettings with its toolbar buttons and share entries
 * in one pull-parse pass, then stores them in one transaction. A dict opening at a given depth
 * creates the next button or share entry, linked to the settings or to the current button; the
 * last key text read picks which field the next value text fills. A failed save is only logged,
 * and the settings object is returned either way.
 */
package de.galvetix.okm.db.xml;

import android.content.Context;
import android.os.Bundle;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.xml.DatabaseXmlHandler;

import de.galvetix.okm.db.OKMDatabaseHelper;
import de.galvetix.okm.db.entities.IssueSettings;
import de.galvetix.okm.db.entities.ToolbarButton;
import de.galvetix.okm.db.entities.ToolbarShareEntry;
import de.galvetix.okm.db.masterdata.ToolbarButtonType;
import de.galvetix.okm.db.masterdata.ToolbarShareButtonType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses issue_settings.plist: a root dict with "page_offset", "deep_link_prefix" and a
 * "toolbar_buttons" array of dicts, each with a "type" and optionally a "share_entries" array of
 * dicts with a "type". Stores them and hands the settings on under "issue_settings", where the
 * issue parse step that follows reads them.
 */
public class IssueSettingsXmlHandler extends DatabaseXmlHandler<OKMDatabaseHelper> {

    private static final String TAG = LogUtils.makeLogTag(IssueSettingsXmlHandler.class);

    public IssueSettingsXmlHandler(Context context) {
        super(context);
    }

    @Override
    protected Bundle parseInternal(InputStream inputStream, Bundle params) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // A null encoding lets the parser detect the encoding from the stream and its XML
        // declaration.
        parser.setInput(inputStream, null);

        final IssueSettings issueSettings = new IssueSettings();
        final List<ToolbarButton> toolbarButtons = new ArrayList<ToolbarButton>();
        final List<ToolbarShareEntry> shareEntries = new ArrayList<ToolbarShareEntry>();

        // tagName is the innermost open tag and is cleared at every end tag, so whitespace between
        // a closing tag and the next opening tag is skipped.
        String tagName = null;
        String key = null;
        ToolbarButton toolbarButton = null;
        ToolbarShareEntry shareEntry = null;
        int eventType;
        // The root dict sits at depth 2, the buttons' dicts at 4 and their share entries' at 6; a
        // value's text has the depth of its tag.
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                // Any dict at depth 4 starts a new button, whatever key preceded its array.
                if ("dict".equals(tagName) && parser.getDepth() == 4) {
                    toolbarButton = new ToolbarButton();
                    toolbarButton.setIssueSettings(issueSettings);
                    toolbarButtons.add(toolbarButton);
                } else if ("dict".equals(tagName) && parser.getDepth() == 6) {
                    shareEntry = new ToolbarShareEntry();
                    // Links the entry to the button whose dict encloses it, the last one opened at
                    // depth 4.
                    shareEntry.setToolbarButton(toolbarButton);
                    shareEntries.add(shareEntry);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tagName = null;
            } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                String text = parser.getText();
                int depth = parser.getDepth();
                if ("key".equals(tagName)) {
                    // key keeps the last key text until the next key tag, so it applies to every
                    // value text that follows.
                    key = text;
                } else if (depth == 3 && "page_offset".equals(key)) {
                    // The text is trimmed first, so " 3 " gives 3; non-numeric text throws
                    // NumberFormatException, which leaves parseInternal before anything is stored.
                    issueSettings.setPageOffset(Integer.parseInt(text.trim()));
                } else if (depth == 3 && "deep_link_prefix".equals(key)) {
                    issueSettings.setDeepLinkPrefix(text);
                } else if (depth == 5 && "type".equals(key)) {
                    toolbarButton.setType(ToolbarButtonType.fromString(text));
                } else if (depth == 7 && "type".equals(key)) {
                    shareEntry.setType(ToolbarShareButtonType.fromString(text));
                }
            }
        }

        try {
            // All inserts commit together; if any fails, the transaction rolls back.
            getTransactionManager().callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Created first so its generated id exists before the buttons, whose foreign
                    // field stores that id, are inserted.
                    getDatabaseHelper().getIssueSettingsDao().create(issueSettings);
                    // Each button gets its id here, before the share entries that point to it.
                    for (ToolbarButton button : toolbarButtons) {
                        getDatabaseHelper().getToolbarButtonDao().create(button);
                    }
                    for (ToolbarShareEntry entry : shareEntries) {
                        getDatabaseHelper().getToolbarShareEntryDao().create(entry);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Swallowed here; the next step still receives the settings, which may not match any
            // stored row.
            LogUtils.LOGE(TAG, "Error saving issue settings: " + e.getMessage(), e);
        }

        Bundle result = new Bundle();
        // Only the settings go into the new Bundle; nothing from params is passed on.
        result.putSerializable("issue_settings", issueSettings);
        return result;
    }
}
