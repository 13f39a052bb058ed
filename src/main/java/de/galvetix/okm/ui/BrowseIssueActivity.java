/*
 * Sets up a two-pane issue browser. On setContentView it fills the left pane with a
 * table-of-contents fragment from the factory when none is attached yet. It then asks the
 * subclass's needToShowLeftPane whether to open that pane for two seconds before switching to the
 * right pane, or to go straight to the right pane. The home button opens the left pane when it is
 * hidden and allowed, and otherwise finishes. showSearch adds the search fragment at most once,
 * found again by its tag.
 */
package de.galvetix.okm.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.widgets.TwoPaneLayout;

import com.actionbarsherlock.view.MenuItem;

import de.galvetix.okm.R;
import de.galvetix.okm.ui.toc.TOCFragment;

public abstract class BrowseIssueActivity extends IssueActivity implements ChoosePageListener {

    public static final String TAG = LogUtils.makeLogTag(BrowseIssueActivity.class);

    /**
     * Lets showSearch find an existing search fragment, so repeated calls do not stack new
     * instances.
     */
    public static final String TAG_FRAGMENT_SEARCH = "tagFragmentSearch";

    /**
     * Set only in setContentView, so onMenuItemSelected relies on setContentView having run first.
     */
    private TwoPaneLayout twoPaneLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Must run first: the layout has to be inflated before findViewById can return the pane
        // layout.
        super.setContentView(layoutResID);

        twoPaneLayout = (TwoPaneLayout) findViewById(R.id.twoPaneLayout);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Initialize toc
        TOCFragment tocFragment = getTOCFragment();
        // After recreation the fragment manager restores the fragment in the left pane, so a new
        // one is built only when none is there.
        if (tocFragment == null) {
            tocFragment = getFragmentFactory().createTOCFragment();
            // The factory may return null, in which case the left pane stays empty and an empty
            // transaction is committed.
            if (tocFragment != null) {
                ft.replace(R.id.left_pane, tocFragment);
            }
        }
        ft.commit();

        // Show the left pane if needed
        if (needToShowLeftPane()) {
            // Posted so the pane change runs after the current UI-thread work, once the just-set
            // layout is in place.
            twoPaneLayout.post(new Runnable() {
                @Override
                public void run() {
                    twoPaneLayout.showLeftPaneExpanded();
                    hideLeftPaneOnTimer(twoPaneLayout);
                }
            });
        } else {
            twoPaneLayout.post(new Runnable() {
                @Override
                public void run() {
                    twoPaneLayout.showRightPane();
                }
            });
        }
    }

    public void showSearch(int resContainer) {
        Fragment searchFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH);
        if (searchFragment == null) {
            searchFragment = getFragmentFactory().createSearchFragment();
            getSupportFragmentManager().beginTransaction().replace(resContainer, searchFragment, TAG_FRAGMENT_SEARCH)
                    .commit();
        }
    }

    @Override
    public void onPageChoose(int pageNumber) {
    }

    /**
     * Get the TOC fragment
     * 
     * @return TOC fragment or null.
     */
    protected TOCFragment getTOCFragment() {
        return (TOCFragment) getSupportFragmentManager().findFragmentById(R.id.left_pane);
    }

    /**
     * Hide left pane after 2 secs
     */
    private void hideLeftPaneOnTimer(final TwoPaneLayout twoPaneLayout) {
        // Milliseconds before the right pane is shown again.
        final long timerValue = 2000;
        twoPaneLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                twoPaneLayout.showRightPane();
            }
        }, timerValue);
    }

    /**
     * Whether we need to show toc at opening activity.
     */
    protected abstract boolean needToShowLeftPane();

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // If we can show left pane - so show it
                if (!twoPaneLayout.isLeftPaneVisible() && needToShowLeftPane()) {
                    twoPaneLayout.showLeftPaneExpanded();
                }
                // else - finish activity
                else {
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
