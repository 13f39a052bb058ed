/*
 * Opens the geodata SQLite file through ORMLite and hands out a cached LocationDao. The schema is
 * never created or upgraded here: both callbacks are empty, and the data comes from the bundled
 * file that createDatabaseIfNeeded copies from assets.
 */
package de.galvetix.hornbach.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.dao.LocationDao;
import de.galvetix.hornbach.db.dao.LocationDaoImpl;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

@SuppressLint("SdCardPath")
public class LocationDatabaseHelper extends OrmLiteSqliteOpenHelper implements
		Serializable {

	public final static String TAG = LocationDatabaseHelper.class.getSimpleName();
	public static final String DATABASE_NAME = "geodaten_db.sqlite3";
	/**
	 * Read from resources when the class is loaded, through HornbachApplication.getInstance(), so
	 * the class must not load before the application instance exists.
	 */
	public static final String DATABASE_PATH = HornbachApplication.getInstance().getResources().getString(R.string.db_geodaten_path);
	public static final int VER_1_0_0 = 1;
	public static final int DATABASE_VERSION = VER_1_0_0;

	private LocationDao locationDao;
	
	public LocationDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Left empty: the tables arrive with the copied file, not from code.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		
	}

	/**
	 * Copies this database from the assets if it does not exist yet
	 * 
	 * @param context
	 *            - Context
	 */
	public static void createDatabaseIfNeeded(Context context) throws IOException {
		// dbVersion is passed but, in CreaterDatabaseFromAssets, only path and dbName decide
		// whether to copy.
		CreaterDatabaseFromAssets.createDatabaseIfNeeded(context, DATABASE_PATH, DATABASE_NAME, DATABASE_VERSION);

	}

	/**
	 * Built on first call and then reused.
	 */
	public LocationDao getLocationDao() throws SQLException {
		if (locationDao == null) {
			locationDao = new LocationDaoImpl(getConnectionSource());
		}
		return locationDao;
	}
}
