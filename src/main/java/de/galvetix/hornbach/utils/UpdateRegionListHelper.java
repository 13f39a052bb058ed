/*
 * Compares region version ids from a supplied list with the ids kept in the private preferences
 * file updateRegion. It flags the downloaded catalog for update when that catalog's version
 * changes. updateRegionList takes its preferences and context from the application singleton. It
 * opens the database helper lazily through OpenHelperManager and releases it in its finally block,
 * so every call ends with the helper released.
 */
package de.galvetix.hornbach.utils;

import android.content.Context;
import android.content.SharedPreferences;

import by.alretia.android.common.utils.LogUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.HornbachPreferences_;
import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.hornbach.db.xml.RegionUpdate;
import de.galvetix.okm.db.masterdata.IssueState;

import java.sql.SQLException;
import java.util.List;

public class UpdateRegionListHelper {

	private static String TAG = UpdateRegionListHelper.class.getSimpleName();
	private static final String EMPTY_STRING = "";
	private static final String UPDATE_REGION = "updateRegion";

	private HornbachDatabaseHelper helper;
	protected List<RegionUpdate> regionUpdateListToFill;

	public UpdateRegionListHelper(List<RegionUpdate> regionUpdateListToFill) {
		this.regionUpdateListToFill = regionUpdateListToFill;
	}

	public void updateRegionList() {
		try {
			// Without a downloaded catalog, every region's id is only recorded as the baseline.
			// With one, only list entries whose region key equals that catalog's external id are
			// compared.
			if (isAnyCatalogDownloaded()) {
				HornbachIssueMeta hornbachIssueMeta = getHelper().getHornbachIssueMetaDao()
						.findByExternalId(getPreferences().getDownloadedIssueExternalId().get());
				String externalId = hornbachIssueMeta.getExternalId();
				SharedPreferences prefs = getAppContext().getSharedPreferences(UPDATE_REGION,
						Context.MODE_PRIVATE);
				String pdfVersion = prefs.getString(externalId, null);
				// If no version is stored for this catalog, nothing is compared. Example: the
				// stored id is 3 and the matching list entry has id 4, so the code sets
				// NEED_UPDATE, saves the meta and stores 4. A second call with the same list then
				// changes nothing.
				if (pdfVersion != null) {
					for (RegionUpdate regionUpdate : regionUpdateListToFill) {
						if (regionUpdate.getRegionKey().equals(externalId)
								&& !pdfVersion.equals(regionUpdate.getId())) {
							hornbachIssueMeta.setState(IssueState.NEED_UPDATE);
							getHelper().getHornbachIssueMetaDao().update(hornbachIssueMeta);
							prefs.edit().putString(regionUpdate.getRegionKey(), regionUpdate.getId())
									.commit();
						}
					}
				}
			} else {
				SharedPreferences prefs = getAppContext().getSharedPreferences(UPDATE_REGION,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				for (RegionUpdate regionUpdate : regionUpdateListToFill) {
					editor.putString(regionUpdate.getRegionKey(), regionUpdate.getId());
				}
				editor.commit();
			}
		} catch (SQLException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
		} finally {
			releaseHelper();
		}
	}

	/**
	 * Returns the database helper
	 */
	private HornbachDatabaseHelper getHelper() {
		// Acquires a helper again whenever none is held or the held one reports that it is closed.
		if (helper == null || !helper.isOpen()) {
			helper = OpenHelperManager.getHelper(getAppContext(), HornbachDatabaseHelper.class);
		}
		return helper;
	}

	/**
	 * Release the database helper
	 */
	private void releaseHelper() {
		if (helper != null) {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Checks if any cataloge downloaded
	 */
	private boolean isAnyCatalogDownloaded() {
		// getOr supplies an empty string when the preference is unset, so an absent id counts as
		// no catalog downloaded.
		return getPreferences().getDownloadedIssueExternalId().getOr(EMPTY_STRING).length() > 0;
	}

	private HornbachPreferences_ getPreferences() {
		return getApp().getPreferences();
	}

	private Context getAppContext() {
		return getApp().getApplicationContext();
	}

	private HornbachApplication getApp() {
		return HornbachApplication.getInstance();
	}
}
