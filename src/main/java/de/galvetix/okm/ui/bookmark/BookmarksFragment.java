/*
 * Lists the current issue's bookmarked pages, filters them by typed text, and lets the user open,
 * add, edit or delete a bookmark. Rows come from a loader that runs the SQL held in the query
 * field. Typing runs the adapter's filter: runQuery builds a new query and restarts the loader on
 * the main thread, so fresh rows arrive through onLoadFinished. Each row view is tagged with its
 * stored page number, and a click hands that number to the activity as a ChoosePageListener.
 * Adding and editing replace the fragment container with an edit fragment on the back stack.
 * Subclasses supply the edit text and the list view.
 */
package de.galvetix.okm.ui.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.alretia.android.common.imagefetcher.ImageFetcher;
import by.alretia.android.common.imagefetcher.ImageFetcherProvider;
import by.alretia.android.common.loaders.BaseCursorLoader;
import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.R;
import de.galvetix.okm.db.entities.IssueSettings;
import de.galvetix.okm.ui.ChoosePageListener;
import de.galvetix.okm.ui.IssueActivity;
import de.galvetix.okm.ui.fragments.IssueFragment;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BookmarksFragment extends IssueFragment implements AdapterView.OnItemClickListener,
        TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, ImageFetcherProvider {

    private static final String TAG = BookmarksFragment.class.getName();

    /**
     * Argument 1 is the search text and argument 2 the issue id; %% gives a literal %. With "ab"
     * and issue 3 this matches text LIKE '%ab%' OR number = 'ab', within issue 3.
     */
    protected static final String QUERY = "SELECT id AS _id, text, number, bookmarkDate FROM page WHERE bookmark = 1 AND (text LIKE '%%%1$s%%' OR number = '%1$s') AND issue_id = %2$d";

    /**
     * Used until the first filter runs: every bookmarked page of the issue, with no text
     * condition.
     */
    protected static final String INITIAL_QUERY = "SELECT id AS _id, text, number, bookmarkDate FROM page WHERE bookmark = 1 and issue_id = %1$d";

    // Bookmarks list adapter
    protected BookmarkAdapter bookmarkAdapter;

    /**
     * The SQL the loader runs; onCreateLoader reads it each time the loader is created or
     * restarted.
     */
    private String query;

    /**
     * The page the add action would bookmark; -1 when the fragment has no arguments.
     */
    protected int pageNumber;

    @Override
    public ImageFetcher getImageFetcher() {
        return ((ImageFetcherProvider) getActivity()).getImageFetcher();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init query
        query = String.format(INITIAL_QUERY, getIssue().getId());
        // Init adapter
        bookmarkAdapter = new BookmarkAdapter(getActivity(), null);

        // Get page number to add bookmark
        pageNumber = getArguments() != null ? getArguments().getInt("de.galvetix.okm.PAGE_NUMBER") : -1;

        // The adapter and query must be set before this point, because the list and the loader
        // created below read them straight away.
        getBookmarksListView().setAdapter(getBookmarksAdapter());
        getBookmarksListView().setOnItemClickListener(this);
        getBookmarksEditText().addTextChangedListener(this);

        registerForContextMenu(getBookmarksListView());

        // Loader id 0 is also the id restarted by runQuery.
        getLoaderManager().initLoader(0, null, this);

        // Without this the add-bookmark menu callbacks are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item id is what onPrepareOptionsMenu later looks up to enable or disable it.
        MenuItem addBookmark = menu.add(Menu.NONE, R.id.menu_add_bookmark, Menu.NONE, R.string.menu_add_bookmark);
        addBookmark.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addBookmark.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Bundle args = new Bundle();
                args.putInt("de.galvetix.okm.PAGE_NUMBER", pageNumber);
                // False opens the edit fragment in add mode; the context-menu edit action passes
                // true.
                args.putBoolean("de.galvetix.okm.EDIT_MODE", false);
                Fragment fr = ((IssueActivity) getActivity()).getFragmentFactory().createEditBookmarkFragment();
                fr.setArguments(args);
                showEditBookmarkFragment(fr);
                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Stays false when the lookup fails, so the add action is disabled on a database error.
        boolean canAddBookmark = false;
        try {
            // Enabled only when the page is not bookmarked yet, so the same page cannot be added
            // twice.
            canAddBookmark = !getHelper().getPageDao().isBookmark(getIssue(), pageNumber);
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
        MenuItem addBookmark = menu.findItem(R.id.menu_add_bookmark);
        addBookmark.setEnabled(canAddBookmark);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the stored page number, without the offset, set in bindView.
        int pageNumber = (Integer) view.getTag();

        // Page was chosen
        ((ChoosePageListener) getActivity()).onPageChoose(pageNumber);
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getBookmarksEditText().getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Typed digits are a page number as printed; stored numbers are one lower plus the
            // page offset, so "5" becomes "4" without an offset. Text that is not a number is
            // used as typed.
            s = convertToIntAndDeductOne(s);
        } catch (NumberFormatException e) {
            // Skip error
        }
        // With a FilterQueryProvider set, this ends in runQuery on the filter's thread.
        getBookmarksAdapter().getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    // LoaderCallbacks interface

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new BaseCursorLoader(getActivity(), getHelper(), query);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // On newer platforms swapCursor leaves the old cursor open, while changeCursor closes it.
        if (UIUtils.hasHoneycomb()) {
            getBookmarksAdapter().swapCursor(cursor);
        } else {
            getBookmarksAdapter().changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (UIUtils.hasHoneycomb()) {
            getBookmarksAdapter().swapCursor(null);
        } else {
            getBookmarksAdapter().changeCursor(null);
        }
    }

    // Helper METHODS

    protected void showEditBookmarkFragment(Fragment f) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // Enter and exit animations, then the ones played when the back stack pops.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        // Add as last step
        ft.replace(R.id.fragmentContainer, f);
        // Lets the activity's home button and the back key return to the list.
        ft.addToBackStack(null);
        ft.commit();
    }

    private String convertToIntAndDeductOne(CharSequence s) throws NumberFormatException {
        // Reverses the display math in bindView: with offset 2, typing "5" gives 5 - 1 + 2 = 6,
        // the stored number shown as page 5. Text that is not a number throws and is used
        // unchanged.
        return String.valueOf(Integer.parseInt(s.toString()) - 1 + getBookmarksAdapter().pageOffset);
    }

    @Override
    public void onStop() {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hides a keyboard that was shown implicitly.
        imm.hideSoftInputFromWindow(getBookmarksEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        super.onStop();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        android.view.MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_bookmark, menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The long-pressed row's tag holds its stored page number, the same value used for open
        // and delete.
        final int pageNumber = (Integer) adapterContextMenuInfo.targetView.getTag();

        int itemId = item.getItemId();
        boolean retVal;
        if (itemId == R.id.menu_edit) {
            // Show edit bookmark fragment
            Bundle args = new Bundle();
            args.putInt("de.galvetix.okm.PAGE_NUMBER", pageNumber);
            args.putBoolean("de.galvetix.okm.EDIT_MODE", true);
            Fragment fr = ((IssueActivity) getActivity()).getFragmentFactory().createEditBookmarkFragment();
            fr.setArguments(args);
            showEditBookmarkFragment(fr);
            retVal = true;
        } else if (itemId == R.id.menu_delete) {
            // Delete the bookmark

            // Show dialog
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            // Positive button deletes the bookmark
            ab.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {

                // The bookmark is removed only when the user confirms; the dialog itself changes
                // nothing.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Delete bookmark for the selected page
                        getHelper().getPageDao().deleteBookmark(getIssue(), pageNumber);
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    // Update list and invalidate options menu
                    ((CursorAdapter) getBookmarksListView().getAdapter()).getFilter().filter(
                            getBookmarksEditText().getText());
                    // Reruns onPrepareOptionsMenu so the add action is enabled again if the
                    // deleted page is the current one.
                    ActivityCompat.invalidateOptionsMenu(getActivity());
                }
            });
            // Negative button does nothing
            ab.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            ab.setTitle(R.string.label_warning_delete_bookmark_title);
            ab.setMessage(R.string.label_warning_delete_bookmark_text);
            ab.show();

            retVal = true;
        } else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    protected BookmarkAdapter getBookmarksAdapter() {
        return bookmarkAdapter;
    }

    protected abstract EditText getBookmarksEditText();

    protected abstract ListView getBookmarksListView();

    // ===========================================================
    // Inner Classes
    // ===========================================================

    /**
     * Adapter for bookmarks list
     * 
     */
    @SuppressWarnings("deprecation")
    protected class BookmarkAdapter extends CursorAdapter implements Filterable, FilterQueryProvider {

        // ===========================================================
        // Fields
        // ===========================================================

        private int pageOffset;

        private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

        OKMConfiguration configuration;

        // ===========================================================
        // Constructors
        // ===========================================================

        public BookmarkAdapter(Context context, Cursor c) {
            // The last argument turns off automatic requery; fresh data comes only through the
            // loader.
            super(context, c, false);
            // Routes the adapter's filter to runQuery below instead of filtering rows in memory.
            setFilterQueryProvider(this);
            configuration = getConfiguration();
            // get page offset
            IssueSettings issueSettings = getIssue().getIssueSettings();
            // Without settings the offset stays 0, so stored and shown numbers differ only by one.
            if (issueSettings != null) {
                pageOffset = issueSettings.getPageOffset();
            }
        }

        // ===========================================================
        // CursorAdapter implementation
        // ===========================================================

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bookmark_list, parent, false);
            bindView(view, context, cursor);
            return view;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            TextView pageNumberText = (TextView) view.findViewById(R.id.page_number_text);
            TextView text = (TextView) view.findViewById(R.id.text);
            TextView dateInfo = (TextView) view.findViewById(R.id.date_info);

            // Column 2 is number in both queries: _id, text, number, bookmarkDate.
            int pageNumber = Integer.valueOf(cursor.getString(2));

            // Example: stored page 7 with offset 2 gives 5, shown as page 6. A negative result
            // leaves the label empty.
            int pageNumberWithOffset = pageNumber - pageOffset;

            // set page number text
            if (pageNumberWithOffset > -1) {
                pageNumberText.setText(getString(R.string.label_search_item_page_number,
                        String.valueOf(pageNumberWithOffset + 1)));
            } else {
                pageNumberText.setText("");
            }

            // set text
            text.setText(cursor.getString(1));

            // set date text
            dateInfo.setText(getString(R.string.label_edit_bookmark_date_text,
                    dateFormat.format(new Date(cursor.getLong(3)))));

            // Get image for single page
            String pathToThumb = "file://" + configuration.getThumbnailPath(getIssue(), pageNumber);
            // The thumbnail path uses the stored page number, not the offset one.
            getImageFetcher().loadImage(pathToThumb, thumbnail);
            // Read back by onItemClick and onContextItemSelected to get this row's page.
            view.setTag(pageNumber);

        }

        // FilterQueryProvider implementation

        @Override
        public Cursor runQuery(CharSequence constraint) {
            // Escape quotes so the search text stays inside the SQL literals
            String safeConstraint = constraint != null ? constraint.toString().replace("'", "''") : null;
            // A null constraint is formatted as the text "null".
            final String newQuery = String.format(QUERY, safeConstraint, getIssue().getId());
            // The filter calls this on its worker thread; the query and the loader change on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Update query
                    query = newQuery;
                    // Init new loader to obtain fresh data
                    getLoaderManager().restartLoader(0, null, BookmarksFragment.this);
                }
            });
            // No cursor is returned here; the list is refreshed by the restarted loader.
            return null;
        }

    }

}
