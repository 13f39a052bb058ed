/*
 * Opens the stores SQLite database through ORMLite and hands out a cached store DAO bound to it.
 * The helper creates and migrates no tables itself, so the tables that store queries need must
 * already be in the database file; createDatabaseIfNeeded hands this class's path, name and
 * version to CreaterDatabaseFromAssets for that.
 */
package de.galvetix.hornbach.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import by.alretia.android.common.utils.LogUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.dao.StoreDao;
import de.galvetix.hornbach.db.dao.StoreDaoImpl;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

@SuppressLint("SdCardPath")
public class StoresDatabaseHelper extends OrmLiteSqliteOpenHelper implements Serializable {

	private static final String TAG = LogUtils.makeLogTag(StoresDatabaseHelper.class);
	/**
	 * Read from a string resource when the class loads, so the application instance must already
	 * exist by then.
	 */
	public static final String DATABASE_PATH = HornbachApplication.getInstance().getResources().getString(R.string.db_stores_path);
	public static final String DATABASE_NAME = "stores_db.sqlite3";

	public static final int DATABASE_VERSION = 1;
	public static final int VER_1_0_0 = 1;

	private StoreDao storeDao;
	
	public StoresDatabaseHelper(Context context) {		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates no tables, and onUpgrade below changes nothing whatever versions it gets.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public static void createDatabaseIfNeeded(Context context) throws IOException {
		CreaterDatabaseFromAssets.createDatabaseIfNeeded(context, DATABASE_PATH, DATABASE_NAME, DATABASE_VERSION);
	}

	/**
	 * Built on the first call and then reused, so later calls on the same helper share one DAO on
	 * its connection source.
	 */
	public StoreDao getStoresDao() throws SQLException{
		if (storeDao == null){
			storeDao = new StoreDaoImpl(getConnectionSource());
		}
		return storeDao;
	}
}
