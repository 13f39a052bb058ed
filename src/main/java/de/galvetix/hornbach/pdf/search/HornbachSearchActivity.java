/*
 * Search screen that plugs this app's fragment factory and issue-meta lookup into the shared
 * search activity.
 */
package de.galvetix.hornbach.pdf.search;

import android.os.Bundle;

import by.alretia.android.common.utils.UIUtils;

import de.galvetix.hornbach.HornbachFragmentFactory;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.ui.fragments.OKMFragmentFactory;
import de.galvetix.okm.ui.search.OKMSearchActivity;
import de.galvetix.okm.util.ActivityStarter;

import java.sql.SQLException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_single_fragment)
public class HornbachSearchActivity extends OKMSearchActivity {

    @Bean(HornbachFragmentFactory.class)
    OKMFragmentFactory fragmentFactory;

    @Override
    public OKMFragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Popup mode is switched on before super.onCreate runs, so the base setup already sees it.
        // This happens only on devices that UIUtils reports as ICS tablets.
        if (UIUtils.isICSTablet(this)) {
            ActivityStarter.showAsPopup(this);
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.ab_title_search);
    }

    @Override
    public IssueMeta getIssueMetaByExternalId(String externalId) throws SQLException {
        // Casts the helper to the app's own database helper to reach its issue-meta DAO. The
        // lookup is by external id and may throw SQLException.
        return ((HornbachDatabaseHelper)getHelper()).getHornbachIssueMetaDao().findByExternalId(externalId);
    }
}
