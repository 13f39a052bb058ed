/*
 * Loads, in the background, everything the issue viewer needs for one issue id: the issue row, its
 * table of contents and a page map. The work is done only when the issue exists and its PDF file
 * is present on disk. Otherwise the result just reports the PDF as missing.
 */
package de.galvetix.hornbach.pdf.map;

import android.content.Context;

import by.alretia.catalog.pdf.map.PagesMap;

import de.galvetix.hornbach.HornbachConfiguration;
import de.galvetix.hornbach.HornbachConfiguration_;
import de.galvetix.hornbach.db.PersistenceFacade;
import de.galvetix.hornbach.db.PersistenceFacade_;
import de.galvetix.hornbach.pdf.loaders.OneTimeLoader;
import de.galvetix.okm.db.entities.Issue;

import java.io.File;

public class IssuePagesMapLoader extends OneTimeLoader<IssuePagesMapData> {

    private HornbachConfiguration configuration;

    private String issueId;

    private PersistenceFacade persistenceFacade;

    public IssuePagesMapLoader(Context context, String issueId) {
        super(context);
        persistenceFacade = PersistenceFacade_.getInstance_(context);
        configuration = HornbachConfiguration_.getInstance_(context);
        this.issueId = issueId;
    }

    @Override
    public IssuePagesMapData loadInBackground() {
        Issue issue = persistenceFacade.getIssueById(issueId);
        IssuePagesMapData issuePagesMapData = new IssuePagesMapData();
        // A missing issue and a missing PDF file give the same result: isPdfExists is false and
        // the other fields are null.
        if (issue != null && isPdfExists(issue)) {
            issuePagesMapData.toc = persistenceFacade.getTOC(issueId);
            issuePagesMapData.pagesMap = createIssuePagesMap(issue);
            issuePagesMapData.isPdfExists = true;
            issuePagesMapData.issue = issue;
        } else {
            issuePagesMapData.isPdfExists = false;
        }
        return issuePagesMapData;
    }

    private PagesMap createIssuePagesMap(Issue issue) {
        return new IssuePagesMap(getContext(), issue);
    }

    private boolean isPdfExists(Issue issue) {
        // Checks only that the path exists, not that the file is complete or readable.
        return new File(configuration.getIssuePdfPath(issue)).exists();
    }
}
