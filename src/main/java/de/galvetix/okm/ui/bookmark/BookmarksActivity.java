/*
 * Hosts the bookmarks list for an issue and returns a chosen page to its caller. setContentView
 * reads the start page from the intent, with 0 as the default, and passes it to a new bookmarks
 * fragment. When a page is picked, onPageChoose sends it back as a RESULT_OK extra and finishes.
 * The home button pops back from the edit screen, or finishes when the list is showing.
 */
package de.galvetix.okm.ui.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;

import de.galvetix.okm.R;
import de.galvetix.okm.ui.ChoosePageListener;
import de.galvetix.okm.ui.IssueActivity;

public abstract class BookmarksActivity extends IssueActivity implements ChoosePageListener {

    protected int pageNumber = 0;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        pageNumber = getIntent().getIntExtra("de.galvetix.okm.PAGE_NUMBER", 0);

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // A fragment restored after recreation keeps its original arguments, so none is added
        // again.
        if (f == null) {
            f = getFragmentFactory().createBookmarksFragment();
            Bundle args = new Bundle();
            args.putInt("de.galvetix.okm.PAGE_NUMBER", pageNumber);
            f.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
        }
    }

    @Override
    public void onPageChoose(int pageNumber) {
        Intent intent = new Intent();
        intent.putExtra("de.galvetix.okm.PAGE_NUMBER", pageNumber);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (f instanceof EditBookmarkFragment) {
                    // Edit screens are added to the back stack, so popping returns to the list
                    // without finishing.
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                retValue = true;
                break;
            default:
                retValue = super.onMenuItemSelected(featureId, item);
                break;
        }

        return retValue;
    }

}
