/*
 * Lets the user add or edit a bookmark on one page of an issue, and then save it or remove it.
 * onActivityCreated reads the edit-mode flag and page number from the arguments and loads the
 * matching Page through the page DAO. It then fills the title, note text, page label and thumbnail
 * into views that subclasses supply through the four abstract getters. The save and delete paths
 * both write the same Page back through the DAO and then pop the fragment off the back stack.
 */
package de.galvetix.okm.ui.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import by.alretia.android.common.imagefetcher.ImageFetcher;
import by.alretia.android.common.imagefetcher.ImageFetcherProvider;
import by.alretia.android.common.utils.LogUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.galvetix.okm.R;
import de.galvetix.okm.db.dao.PageDao;
import de.galvetix.okm.db.entities.Page;
import de.galvetix.okm.ui.fragments.IssueFragment;

import java.sql.SQLException;
import java.util.Date;

/**
 * The fragment is the listener for its own delete confirmation dialog, and it hands image loading
 * on to its activity.
 */
public abstract class EditBookmarkFragment extends IssueFragment implements DialogInterface.OnClickListener, ImageFetcherProvider {

    private static final String TAG = EditBookmarkFragment.class.getSimpleName();

    /**
     * Taken from the database helper in onActivityCreated and reused by saveBookmark and
     * deleteBookmark.
     */
    private PageDao pageDao;

    /**
     * The page being bookmarked; it holds the bookmark flag, note text and bookmark date that the
     * save and delete paths change.
     */
    protected Page page;
    /**
     * True when an existing bookmark is edited; it picks the title, the save menu id and label,
     * and whether delete is offered.
     */
    protected boolean editMode;

    @Override
    public ImageFetcher getImageFetcher() {
        // The hosting activity must implement ImageFetcherProvider, or this cast throws
        // ClassCastException.
        return ((ImageFetcherProvider) getActivity()).getImageFetcher();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        editMode = getArguments().getBoolean("de.galvetix.okm.EDIT_MODE", false);
        // getInt gives 0 when the key is absent. The label below adds one, so page number 4 is
        // shown as 5.
        int pageNumber = getArguments().getInt("de.galvetix.okm.PAGE_NUMBER");
        try {
            pageDao = getHelper().getPageDao();
            page = pageDao.findByNumber(getIssue(), pageNumber);
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        getBookmarkEditTitle().setText(editMode ? R.string.label_title_edit_bookmark : R.string.label_title_add_bookmark);
        getBookmarkEditText().setText(page.getText());
        getPageNumberTextView().setText(getString(R.string.label_search_item_page_number, String.valueOf(pageNumber + 1)));

        String pathToThumb = "file://" + getConfiguration().getThumbnailPath(getIssue(), pageNumber);
        getImageFetcher().loadImage(pathToThumb, getThumbnailImageView());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add and save use different menu ids and labels but run the same action.
        MenuItem saveMenuItem = menu.add(Menu.NONE, editMode ? R.id.menu_save_bookmark : R.id.menu_add_bookmark,
                Menu.NONE,
                editMode ? R.string.menu_save_bookmark : R.string.menu_add_bookmark);
        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveBookmark();
                // Pops this fragment after saving whether or not the update worked, because
                // saveBookmark only logs SQL errors.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        });
        if (editMode) {
            MenuItem deleteMenuItem = menu.add(Menu.NONE, R.id.menu_delete_bookmark, Menu.NONE, R.string.menu_delete_bookmark);
            deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showDeleteConfirmation();
                    return true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any soft keyboard opened for the note field before the fragment leaves the
        // foreground.
        hideKeyboard();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the note field's window token; a flags value of 0 asks for no special hide options.
        imm.hideSoftInputFromWindow(getBookmarkEditText().getWindowToken(), 0);
    }

    protected void saveBookmark() {
        // Marks the page as bookmarked, stores the current note text and stamps the date with the
        // current time. An SQLException is only logged, so the page in memory may then differ from
        // the database.
        page.setBookmark(true);
        String text = getBookmarkEditText().getText().toString();
        page.setText(text);
        page.setBookmarkDate(new Date());

        try {
            pageDao.update(page);
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }

    protected void deleteBookmark() {
        // Only clears the flag; the note text and bookmark date stay on the page row.
        page.setBookmark(false);
        try {
            pageDao.update(page);
        } catch (SQLException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }

    protected void showDeleteConfirmation() {
        // Both buttons report to this fragment's onClick, which tells them apart by the which
        // code.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setPositiveButton(R.string.label_yes, this);
        dialogBuilder.setNegativeButton(R.string.label_no, this);
        dialogBuilder.setTitle(R.string.label_warning_delete_bookmark_title);
        dialogBuilder.setMessage(R.string.label_warning_delete_bookmark_text);
        dialogBuilder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                deleteBookmark();
                // The screen closes only after a confirmed delete; a negative answer just closes
                // the dialog.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case DialogInterface.BUTTON_NEGATIVE: // do nothing
                break;
        }
    }

    /**
     * Subclasses supply these four views, and they must be ready by onActivityCreated, which
     * writes into all of them.
     */
    protected abstract TextView getBookmarkEditTitle();

    protected abstract EditText getBookmarkEditText();

    protected abstract ImageView getThumbnailImageView();

    protected abstract TextView getPageNumberTextView();
}
