/*
 * Hosts the table-of-contents fragment in a single-fragment layout and hands the chosen page back
 * to the caller as an activity result. The fragment reports a choice through onPageChoose, which
 * puts the page number into the result intent and closes the activity. On ICS tablets the popup
 * presentation is applied before super.onCreate runs.
 */
package de.galvetix.hornbach.pdf.toc;

import android.content.Intent;
import android.os.Bundle;

import by.alretia.android.common.utils.UIUtils;

import de.galvetix.hornbach.HornbachFragmentFactory;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.ui.ChoosePageListener;
import de.galvetix.okm.ui.IssueActivity;
import de.galvetix.okm.ui.fragments.OKMFragmentFactory;
import de.galvetix.okm.util.ActivityStarter;

import java.sql.SQLException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

/**
 * Activity hosting the table of contents and returning the chosen page number as its result.
 */
@EActivity(R.layout.activity_single_fragment)
public class HornbachTOCActivity extends IssueActivity implements ChoosePageListener {
    @Bean(HornbachFragmentFactory.class)
    OKMFragmentFactory fragmentFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        /* On ICS tablets the activity is shown as a popup */

        if (UIUtils.isICSTablet(this)) {
            ActivityStarter.showAsPopup(this);
        }
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.ab_title_toc);
        // replace, rather than add, means that when the activity is re-created the container gets
        // one fresh fragment and no second instance is stacked on top of a restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, HornbachTOCFragment.newInstance(), HornbachTOCFragment.TAG).commit();
    }

    @Override
    public OKMFragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }


    @Override
    public IssueMeta getIssueMetaByExternalId(String externalIssueMetaId) throws SQLException {
        // The cast is needed because only the app-specific helper exposes the issue-meta DAO; the
        // lookup goes by external id, and its SQLException propagates to the caller.
        return ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao().findByExternalId(externalIssueMetaId);
    }

    @Override
    public void onPageChoose(int pageNumber) {
        Intent data = new Intent();
        // This is the key the caller reads the chosen page from; RESULT_OK is set before finish so
        // the result reaches the caller.
        data.putExtra("de.galvetix.okm.PAGE_NUMBER", pageNumber);
        setResult(RESULT_OK, data);
        finish();
    }

}
