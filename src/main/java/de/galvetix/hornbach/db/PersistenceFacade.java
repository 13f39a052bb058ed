package de.galvetix.hornbach.db;

import android.content.Context;
import android.util.Log;

import by.alretia.android.common.utils.LogUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.TableOfContentsEntry;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Here are defined domain methods for getting objects by some criteria.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PersistenceFacade {

    private static final String TAG = LogUtils.makeLogTag(PersistenceFacade.class);

    /**
     * Obtained once from OpenHelperManager in the constructor and kept for the singleton's whole
     * lifetime.
     */
    private volatile HornbachDatabaseHelper databaseHelper;

    public PersistenceFacade(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, HornbachDatabaseHelper.class);
    }

    /**
     * Returns an {@link de.galvetix.okm.db.entities.Issue} wich corresponds given id.
     *
     * @param id is the external id of {@link de.galvetix.okm.db.entities.Issue}
     *
     * @return {@link de.galvetix.okm.db.entities.Issue} instance which is corresponds
     *          to the given id or null if no such instance exists in the database.
     */
    public Issue getIssueById(String id) {

        Issue issue = null;
        try {
            // On SQLException the error is printed and null is returned, the same result as a
            // missing issue.
            issue = databaseHelper.getIssueDao().findByExtenalId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return issue;
    }

    /**
     * Returns an empty list, never null, when the issue is unknown or the query fails.
     */
    public List<TableOfContentsEntry> getTOC(String issueId) {

        try {
            Issue issue = getIssueById(issueId);
            if (issue != null) {
                return databaseHelper.getTableOfContentsEntryDao().queryBuilder()
                        .where()
                        .eq("issue_id", issue.getId()).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return Collections.EMPTY_LIST;
    }



    protected void handleException(SQLException e) {
        Log.e(TAG, "Exception", e);
    }
}
