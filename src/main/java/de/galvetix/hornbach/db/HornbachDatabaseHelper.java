/*
 * Extends the shared OKM database helper with the HornbachIssueMeta table and cached DAOs for
 * issue metadata and table-of-contents entries. The schema version is 2. An upgrade from version 1
 * only rewrites stored issue ids and renames an issue folder. An upgrade from any other old
 * version drops the HornbachIssueMeta table and leaves the rest to the parent's onUpgrade. SQL
 * errors in create and upgrade are logged, not rethrown.
 */
package de.galvetix.hornbach.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import by.alretia.android.common.utils.LogUtils;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.db.dao.HornbachIssueMetaDao;
import de.galvetix.hornbach.db.dao.HornbachIssueMetaDaoImpl;
import de.galvetix.hornbach.db.dao.HornbachTableOfContentsEntryDao;
import de.galvetix.hornbach.db.dao.HornbachTableOfContentsEntryDaoImpl;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.okm.db.OKMDatabaseHelper;

import java.io.File;
import java.sql.SQLException;

public class HornbachDatabaseHelper extends OKMDatabaseHelper {

	private final static short CHILD_DATABASE_VERSION_1 = 1;
	private final static short CHILD_DATABASE_VERSION_2 = 2;
	
	/**
	 * Raising this value makes onUpgrade run with the old stored version. Version 1 takes the
	 * id-reset branch.
	 */
	private final static short DATABASE_VERSION = CHILD_DATABASE_VERSION_2;
	
	private static final String TAG = LogUtils.makeLogTag(HornbachDatabaseHelper.class);

	private HornbachIssueMetaDao hornbachIssueMetaDao;
	
	private HornbachTableOfContentsEntryDao hornbachTableOfContentsEntryDao;



	public HornbachDatabaseHelper(Context context) {
		super(context, DATABASE_VERSION);
	}

	/**
	 * Lets callers open the helper with a version other than DATABASE_VERSION.
	 */
	public HornbachDatabaseHelper(Context context, short databaseVersion) {
		super(context, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// The parent creates its tables first; this class then adds only the HornbachIssueMeta
		// table.
		super.onCreate(sqLiteDatabase, connectionSource);
		try {
			TableUtils.createTable(connectionSource, HornbachIssueMeta.class);
		} catch (SQLException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// From version 1 no table is dropped: existing rows are kept and only their externalId
			// is rewritten. Every other old version loses all HornbachIssueMeta rows before the
			// parent upgrade runs.
			switch ((short)oldVersion) {
				case CHILD_DATABASE_VERSION_1:
					resetIssueMetaExternalId(sqLiteDatabase);
					break;
				default:
					TableUtils.dropTable(connectionSource, HornbachIssueMeta.class, true);
					super.onUpgrade(sqLiteDatabase, connectionSource, oldVersion, newVersion);
					break;
			}


		} catch (SQLException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Each DAO is built on first use and then reused for the life of this helper.
	 */
	public HornbachIssueMetaDao getHornbachIssueMetaDao() throws SQLException {
		if (hornbachIssueMetaDao == null) {
			hornbachIssueMetaDao = new HornbachIssueMetaDaoImpl(getConnectionSource());
		}
		return hornbachIssueMetaDao;
	}
	
	public HornbachTableOfContentsEntryDao getHornbachTableOfContentsEntryDao() throws SQLException {
		if (hornbachTableOfContentsEntryDao == null) {
			hornbachTableOfContentsEntryDao = new HornbachTableOfContentsEntryDaoImpl(getConnectionSource());
		}
		return hornbachTableOfContentsEntryDao;
	}

	/**
	 * Writes one fixed externalId into every row of both issue tables, stores the same id as the
	 * downloaded-issue preference, then renames the first of two candidate issue PDF folders that
	 * exists so its name carries that id. If neither folder exists, no files change.
	 */
	private void resetIssueMetaExternalId(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("UPDATE hornbachissuemeta SET externalId = 'com.hornbach.profibuch2013de'");
		sqLiteDatabase.execSQL("UPDATE issue SET externalId = 'com.hornbach.profibuch2013de'");
		HornbachApplication.getInstance().getPreferences()
				.edit()
				.getDownloadedIssueExternalId()
				.put("com.hornbach.profibuch2013de")
				.apply();
		String issueFolder = HornbachApplication.getInstance().getConfiguration().getIssuePdfFolder("com.hornbach.profibuch2014de");
		File file = new File(issueFolder);
		if(file.exists()){
			String newName = issueFolder.replace("profibuch2014de","profibuch2013de");
			File newFile = new File(newName);
			file.renameTo(newFile);
		} else {
			issueFolder = HornbachApplication.getInstance().getConfiguration().getIssuePdfFolder("com.hornbach.profibuch2015de");
			File file2 = new File(issueFolder);
			if(file2.exists()){
				String newName = issueFolder.replace("profibuch2015de","profibuch2013de");
				File newFile = new File(newName);
				file2.renameTo(newFile);
			}
		}
	}
}
