/*
 * Loader that queries, off the main thread, the table of contents rows whose issue column holds
 * the given issue's id, ascending by pageNumber. It keeps the delivered list so a restart hands it
 * back without a new query; onReset drops the kept list, so the next start queries again.
 */
package de.galvetix.okm.ui.toc;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import by.alretia.android.common.utils.LogUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.okm.db.OKMDatabaseHelper;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.TableOfContentsEntry;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Loads the top-level table of contents entries of an issue, ordered by page number.
 */
public class TOCLoader extends AsyncTaskLoader<List<TableOfContentsEntry>> {

    public static final String TAG = LogUtils.makeLogTag(TOCLoader.class);

    private final Issue issue;
    private List<TableOfContentsEntry> result;

    public TOCLoader(Context context, Issue issue) {
        super(context);
        this.issue = issue;
    }

    @Override
    @SuppressWarnings("deprecation")
    public List<TableOfContentsEntry> loadInBackground() {
        // Acquired and released within each load; the finally block keeps OpenHelperManager's
        // count balanced even when the query fails.
        OKMDatabaseHelper helper = (OKMDatabaseHelper) OpenHelperManager.getHelper(getContext());
        try {
            // issue_id is the column ORMLite names for the foreign field issue.
            return helper.getTableOfContentsEntryDao().queryBuilder().orderBy("pageNumber", true)
                    .where().eq("issue_id", issue.getId()).query();
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
            // An empty list, not null, is returned on error; it is kept like any result, so the
            // loader does not query again until it is reset.
            return Collections.emptyList();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public void deliverResult(List<TableOfContentsEntry> data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        result = null;
    }
}
