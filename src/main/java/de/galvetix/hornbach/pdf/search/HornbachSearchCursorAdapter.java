/*
 * Search result adapter that adds analytics. It records the last query text passed to runQuery
 * and, once the result cursor has loaded, reports that query with the number of rows found.
 */
package de.galvetix.hornbach.pdf.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import by.alretia.android.common.utils.LogUtils;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;

import de.galvetix.hornbach.utils.WebtrendsUtil;
import de.galvetix.okm.db.OKMDatabaseHelper;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.ui.search.SearchCursorAdapter;

public class HornbachSearchCursorAdapter extends SearchCursorAdapter {

    private static final String TAG = LogUtils.makeLogTag(HornbachSearchCursorAdapter.class);

    /**
     * Holds the last constraint seen by runQuery and is read in onLoadFinished, so the query
     * reported is whichever ran most recently.
     */
    private CharSequence constraint;

    public HornbachSearchCursorAdapter(Context context, OKMDatabaseHelper databaseHelper, Issue issue, LoaderManager loaderManager, SearchItemClickListener searchItemClickListener) {
        super(context, databaseHelper, issue, loaderManager, searchItemClickListener);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        this.constraint = constraint;
        return super.runQuery(constraint);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Base handling runs first. Then the row count is taken from the loaded cursor and sent as
        // a string.
        super.onLoadFinished(cursorLoader, cursor);
        int resultSize = cursor.getCount();
        try {
            WebtrendsUtil.onSearchEvent("Search event", constraint, String.valueOf(resultSize));
        } catch (IllegalWebtrendsParameterValueException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }
}
