/*
 * Loads every issue-meta row on a background thread, using the database helper passed in, for the
 * main screen. The constructor calls forceLoad, so the query starts as soon as the loader is
 * built. A query failure is logged and returns null rather than an empty list.
 */
package de.galvetix.hornbach.mainscreen;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import by.alretia.android.common.utils.LogUtils;

import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.dao.HornbachIssueMetaDao;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;

import java.sql.SQLException;
import java.util.List;

public class RegionIssuesLoader extends AsyncTaskLoader<List<HornbachIssueMeta>> {

    private static final String TAG = LogUtils.makeLogTag(RegionIssuesLoader.class);
    private HornbachDatabaseHelper helper;

    public RegionIssuesLoader(Context context, HornbachDatabaseHelper helper) {
		super(context);
        this.helper = helper;
        forceLoad();
    }

    @Override
	public List<HornbachIssueMeta> loadInBackground() {
		try {
			HornbachIssueMetaDao issueMetaDao = helper.getHornbachIssueMetaDao();
            return issueMetaDao.queryForAll();
		} catch (SQLException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
		}
		// Reached only after the query threw, so consumers must handle a null result.
		return null;
	}

}
