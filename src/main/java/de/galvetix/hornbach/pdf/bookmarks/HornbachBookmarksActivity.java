/*
 * Bookmarks screen that supplies the shared bookmarks activity with an injected fragment factory
 * and a lookup of issue metadata by external id. On tablets that pass the ICS check it is shown as
 * a popup, and it sets its action bar title once the base activity has been created.
 */
package de.galvetix.hornbach.pdf.bookmarks;

import android.os.Bundle;

import by.alretia.android.common.utils.UIUtils;

import de.galvetix.hornbach.HornbachFragmentFactory;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.ui.bookmark.BookmarksActivity;
import de.galvetix.okm.ui.fragments.OKMFragmentFactory;
import de.galvetix.okm.util.ActivityStarter;

import java.sql.SQLException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_single_fragment)
public class HornbachBookmarksActivity extends BookmarksActivity {

	@Bean(HornbachFragmentFactory.class)
	OKMFragmentFactory fragmentFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (UIUtils.isICSTablet(this)) {
			ActivityStarter.showAsPopup(this);
		}
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, which prepares the support action bar this call relies
		// on.
		getSupportActionBar().setTitle(R.string.ab_title_bookmarks);
	}

	@Override
	public OKMFragmentFactory getFragmentFactory() {
		return fragmentFactory;
	}

	@Override
	public IssueMeta getIssueMetaByExternalId(String externalId) throws SQLException {
		// The cast expects getHelper to return a HornbachDatabaseHelper; any other helper type
		// throws ClassCastException. SQL errors from the lookup propagate to the caller.
		return ((HornbachDatabaseHelper) getHelper()).getHornbachIssueMetaDao().findByExternalId(externalId);
	}

}
