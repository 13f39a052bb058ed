/*
 * Backs the in-issue search list with a cursor of page rows loaded through the support
 * LoaderManager. The constructor builds the initial query that lists every page of the issue and
 * starts loader 0. Each filter request in runQuery builds a LIKE query on the page text, then on
 * the main thread stores it in query and restarts that loader. onCreateLoader reads the current
 * query, and onLoadFinished hands the new cursor to the adapter. bindView shows each row's
 * thumbnail and printed page number and reports clicks with the stored page number.
 */
package de.galvetix.okm.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import by.alretia.android.common.imagefetcher.ImageFetcher;
import by.alretia.android.common.imagefetcher.ImageFetcherProvider;
import by.alretia.android.common.loaders.BaseCursorLoader;
import by.alretia.android.common.utils.UIUtils;

import de.galvetix.okm.OKMApplication;
import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.R;
import de.galvetix.okm.db.OKMDatabaseHelper;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueSettings;

/**
 * CursorAdapter for issue search.
 */
public class SearchCursorAdapter extends CursorAdapter implements Filterable,
        FilterQueryProvider,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Receives the stored page number of a tapped result, not the printed one.
     */
    public interface SearchItemClickListener {
        void itemClick(int pageNumber);
    }

    /**
     * In String.format, %% becomes a literal %. So a constraint of it's, escaped to it''s, yields
     * fullText LIKE '%it''s%' OR text LIKE '%it''s%', limited to the issue id.
     */
    private static final String QUERY = "SELECT id AS _id, fullText, number FROM page WHERE (fullText LIKE '%%%1$s%%' OR text LIKE '%%%1$s%%') AND issue_id = %2$d";

    private static final String INITIAL_QUERY = "SELECT id AS _id, fullText, number FROM page WHERE issue_id = %1$d";

    /**
     * Both queries select _id, fullText and number in that order, so the page number is column 2.
     */
    private static final int PAGE_NUMBER_INDEX = 2;

    private Context context;
    private LoaderManager loaderManager;
    private OKMDatabaseHelper dbHelper;
    /**
     * The SQL that the next loader built by onCreateLoader will run; it is replaced on the main
     * thread before each restart.
     */
    private String query;
    private Issue issue;
    /**
     * Subtracted from stored page numbers to get the printed ones.
     */
    private int pageOffset;
    private ImageFetcher imageFetcher;
    private SearchItemClickListener searchItemClickListener;
    private OKMConfiguration configuration;

    public SearchCursorAdapter(Context context, OKMDatabaseHelper dbHelper, Issue issue,
        LoaderManager loaderManager, SearchItemClickListener searchItemClickListener) {
        // Starts with no cursor and no auto-requery; data arrives from the loader.
        super(context, null, false);
        this.issue = issue;
        this.dbHelper = dbHelper;
        this.context = context;
        this.loaderManager = loaderManager;
        this.searchItemClickListener = searchItemClickListener;
        // With a null issue nothing else is set up and no loader starts. Otherwise the context
        // must implement ImageFetcherProvider, and its application must be OKMApplication.
        if (issue != null) {
            this.imageFetcher = ((ImageFetcherProvider) context).getImageFetcher();
            this.configuration = ((OKMApplication) context.getApplicationContext()).getConfiguration();

            setFilterQueryProvider(this);
            query = String.format(INITIAL_QUERY, issue.getId());
            IssueSettings issueSettings = issue.getIssueSettings();
            if (issueSettings != null) {
                // A page offset of 3 gives pageOffset 2; with no settings, pageOffset stays 0.
                pageOffset = issueSettings.getPageOffset() - 1;
            }
            // initLoader reuses a live loader 0 if one exists, so the initial query runs only when
            // a new loader is created.
            loaderManager.initLoader(0, null, this);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView sets no tag, so the holder is built on the first bind of each row view and
        // reused after that.
        if (view.getTag() == null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.pageNumberText = (TextView) view.findViewById(R.id.item_search_page_number_text);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.item_search_thumbnail);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        // The number column is read as a string and then parsed.
        final int pageNumber = Integer.valueOf(cursor.getString(PAGE_NUMBER_INDEX));

        String pathToThumb = "file://" + configuration.getThumbnailPath(issue, pageNumber);
        imageFetcher.loadImage(pathToThumb, holder.imageView);

        // With pageOffset 2, stored page 5 prints as 3, while stored pages 0 to 2 give 0 or less
        // and show an empty label.
        int printedPageNumber = pageNumber - pageOffset;

        holder.pageNumberText.setText(context.getString(R.string.label_search_item_page_number,
                String.valueOf(printedPageNumber > 0 ? printedPageNumber : "")));

        // A new listener is set on each bind, so a click reports the page number of the row
        // currently shown in this view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchItemClickListener.itemClick(pageNumber);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // escape single quotes so the search text stays inside the SQL string literal
        String escaped = constraint == null ? null : constraint.toString().replace("'", "''");
        final String newQuery = String.format(QUERY, escaped, issue.getId());
        // The filter calls this on its worker thread; the query and the loader change on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // query must be set before restartLoader, because onCreateLoader reads it when it
                // builds the new loader.
                query = newQuery;
                loaderManager.restartLoader(0, null, SearchCursorAdapter.this);
            }
        });
        // Returns no cursor; the results come through onLoadFinished after the restart.
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new BaseCursorLoader(context, dbHelper, query);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor hands back the old cursor without closing it, while changeCursor closes it;
        // the branch picks one by API level.
        if (UIUtils.hasHoneycomb()) {
            swapCursor(cursor);
        } else {
            changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (UIUtils.hasHoneycomb()) {
            // Drops the adapter's cursor when the loader is reset.
            swapCursor(null);
        } else {
            changeCursor(null);
        }
    }

    private static class ViewHolder {
        TextView pageNumberText;
        ImageView imageView;
    }
}
