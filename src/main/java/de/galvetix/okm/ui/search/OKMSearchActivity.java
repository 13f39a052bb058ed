package de.galvetix.okm.ui.search;

import android.content.Intent;
import android.support.v4.app.Fragment;

import de.galvetix.okm.R;
import de.galvetix.okm.ui.ChoosePageListener;
import de.galvetix.okm.ui.IssueActivity;

/**
 * Hosts the search fragment and returns the chosen page to the caller as an OK result.
 */
public abstract class OKMSearchActivity extends IssueActivity implements ChoosePageListener {

    /**
     * The search fragment goes into R.id.fragmentContainer, so every layout passed here must
     * contain it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // A restored activity keeps the fragment the manager restored.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (f == null) {
            f = getFragmentFactory().createSearchFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
        }
    }

    @Override
    public void onPageChoose(int pageNumber) {
        Intent intent = new Intent();
        // The caller reads the zero-based page number under this key.
        intent.putExtra("de.galvetix.okm.PAGE_NUMBER", pageNumber);
        setResult(RESULT_OK, intent);
        finish();
    }
}
