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
        parser.setInput(inputStream, null);

        final IssueSettings issueSettings = new IssueSettings();
        final List<ToolbarButton> toolbarButtons = new ArrayList<ToolbarButton>();
        final List<ToolbarShareEntry> shareEntries = new ArrayList<ToolbarShareEntry>();

        String tagName = null;
        String key = null;
        int eventType;
        // Texts of the root dict's children sit at depth 3 (plist, dict, key or value); deeper
        // ones belong to the buttons.
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if ("array".equals(tagName) && "toolbar_buttons".equals(key)) {
                    parseToolbarButtons(parser, issueSettings, toolbarButtons, shareEntries);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tagName = null;
            } else if (eventType == XmlPullParser.TEXT && parser.getDepth() == 3) {
                String text = parser.getText();
                if ("key".equals(tagName)) {
                    key = text;
                } else if ("page_offset".equals(key)) {
                    issueSettings.setPageOffset(Integer.parseInt(text.trim()));
                } else if ("deep_link_prefix".equals(key)) {
                    issueSettings.setDeepLinkPrefix(text);
                }
            }
        }

        try {
            getTransactionManager().callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    getDatabaseHelper().getIssueSettingsDao().create(issueSettings);
                    // Each button gets its id here, before the share entries that point to it.
                    for (ToolbarButton toolbarButton : toolbarButtons) {
                        getDatabaseHelper().getToolbarButtonDao().create(toolbarButton);
                    }
                    for (ToolbarShareEntry shareEntry : shareEntries) {
                        getDatabaseHelper().getToolbarShareEntryDao().create(shareEntry);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error saving issue settings: " + e.getMessage(), e);
        }

        Bundle result = new Bundle();
        result.putSerializable("issue_settings", issueSettings);
        return result;
    }

    private void parseToolbarButtons(XmlPullParser parser, IssueSettings issueSettings,
            List<ToolbarButton> toolbarButtons, List<ToolbarShareEntry> shareEntries)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG && "dict".equals(parser.getName())) {
                ToolbarButton toolbarButton = new ToolbarButton();
                toolbarButton.setIssueSettings(issueSettings);
                toolbarButtons.add(toolbarButton);
                parseButtonDict(parser, toolbarButton, shareEntries);
            }
        }
    }

    private void parseButtonDict(XmlPullParser parser, ToolbarButton toolbarButton,
            List<ToolbarShareEntry> shareEntries) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        String tagName = null;
        String key = null;
        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if ("array".equals(tagName) && "share_entries".equals(key)) {
                    parseShareEntries(parser, toolbarButton, shareEntries);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tagName = null;
            } else if (eventType == XmlPullParser.TEXT) {
                if ("key".equals(tagName)) {
                    key = parser.getText();
                } else if ("string".equals(tagName) && "type".equals(key)) {
                    toolbarButton.setType(ToolbarButtonType.fromString(parser.getText()));
                }
            }
        }
    }

    private void parseShareEntries(XmlPullParser parser, ToolbarButton toolbarButton,
            List<ToolbarShareEntry> shareEntries) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        String tagName = null;
        String key = null;
        ToolbarShareEntry shareEntry = null;
        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if ("dict".equals(tagName)) {
                    shareEntry = new ToolbarShareEntry();
                    shareEntry.setToolbarButton(toolbarButton);
                    shareEntries.add(shareEntry);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                tagName = null;
            } else if (eventType == XmlPullParser.TEXT) {
                if ("key".equals(tagName)) {
                    key = parser.getText();
                } else if ("string".equals(tagName) && "type".equals(key) && shareEntry != null) {
                    shareEntry.setType(ToolbarShareButtonType.fromString(parser.getText()));
                }
            }
        }
    }
}
