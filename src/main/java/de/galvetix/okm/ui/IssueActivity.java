package de.galvetix.okm.ui;

import android.os.Bundle;

import by.alretia.android.common.db.ORMLiteSherlockFragmentActivity;
import by.alretia.android.common.imagefetcher.ImageFetcher;
import by.alretia.android.common.imagefetcher.ImageFetcherProvider;
import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import com.actionbarsherlock.view.MenuItem;

import de.galvetix.okm.db.OKMDatabaseHelper;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.ui.fragments.OKMFragmentFactory;

import java.sql.SQLException;

/**
 * Base activity for all activities with issues.
 * Holds the issue and its meta, looked up by the external id from the start intent; either
 * lookup failing finishes the activity.
 */
public abstract class IssueActivity extends ORMLiteSherlockFragmentActivity<OKMDatabaseHelper> implements
        IssueAware, ImageFetcherProvider {
    public static final String TAG = LogUtils.makeLogTag(IssueActivity.class);

    private Issue issue;
    private IssueMeta issueMeta;

    private ImageFetcher imageFetcher;

    protected String externalId;

    @Override
    public Issue getIssue() {
        return issue;
    }

    @Override
    public IssueMeta getIssueMeta() {
        return issueMeta;
    }

    @Override
    public ImageFetcher getImageFetcher() {
        // Created lazily on first use, then the same instance is returned every time.
        if (imageFetcher == null) {
            imageFetcher = UIUtils.getImageFetcher(this);
        }
        return imageFetcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        externalId = getIntent().getStringExtra("de.galvetix.okm.EXTERNAL_ID");

        // Without the extra there is no issue to show, so the activity closes at once and the
        // action bar stays untouched.
        if (externalId == null) {
            LogUtils.LOGE(TAG, "You must set de.galvetix.okm.EXTERNAL_ID to start IssueActivity");
            finish();
        } else {
            try {
                // Try to get issue
                issue = getHelper().getIssueDao().findByExtenalId(externalId);
                if (issue == null) {
                    LogUtils.LOGE(TAG, "Unable to find Issue in database by externalId=" + externalId);
                    finish();
                    // The return skips the meta lookup and the action bar setup for an activity
                    // that is already finishing.
                    return;
                }
                if (issue.getIssueSettings() != null) {
                    // Refreshed so the issue settings, such as the page offset read by the
                    // bookmark adapter, hold their stored values.
                    getHelper().getIssueSettingsDao().refresh(issue.getIssueSettings());
                }
                // Try to get issue meta
                issueMeta = getIssueMetaByExternalId(externalId);
                if (issueMeta == null) {
                    LogUtils.LOGE(TAG, "Unable to find IssueMeta in database by externalId=" + externalId);
                    finish();
                    return;
                }
            } catch (SQLException e) {
                // Without the issue or its meta there is nothing to show, as above.
                LogUtils.LOGE(TAG, e.getMessage(), e);
                finish();
                return;
            }

            // Shows the up arrow that onMenuItemSelected handles through android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onMenuItemSelected(featureId, item);
                break;
        }

        return retValue;
    }

    /**
     * Get issue meta by external id. This method can be implemented to map
     * {@link Issue} on some Issue meta type.
     * 
     * @param externalId
     *            external id of {@link Issue}.
     * @return Issue meta or <b>null</b>.
     * @throws SQLException
     *             if error occurred during database query
     */
    public abstract IssueMeta getIssueMetaByExternalId(String externalId) throws SQLException;

    /**
     * Get fragment factory for current issue type
     */
    public abstract OKMFragmentFactory getFragmentFactory();

}
