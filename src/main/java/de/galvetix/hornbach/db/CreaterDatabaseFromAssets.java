/*
 * Makes sure a prebuilt SQLite file exists on disk and, when it does not, unpacks it from a zipped
 * asset. Before copying, it resets the stored version preference for the two known database names,
 * so the version recorded for the data matches the bundled copy.
 */
package de.galvetix.hornbach.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.HornbachConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

public class CreaterDatabaseFromAssets {

	private static final String TAG = CreaterDatabaseFromAssets.class.getSimpleName();
	private static final String ZIP = ".zip";

	public static void createDatabaseIfNeeded(Context context,
											  String path, String dbName, int dbVersion) throws IOException {
		// path and dbName are joined with no separator, so path must end with one.
		File fileDb = new File(path + dbName);
		try {
			// If the file exists, it is opened and its version read as a check. An exception there
			// is only logged, and control falls through to resetting the version and copying the
			// asset over the file.
			if (fileDb.exists()) {
				SQLiteDatabase sqliteDb = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
				sqliteDb.getVersion();
				sqliteDb.close();
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		resetDBVersionDefault(dbName);

		copyDBFromAssets(context, path, dbName, fileDb);
	}



	private static void copyDBFromAssets(Context context, String path, String dbName,
																  File fileDb) throws FileNotFoundException, IOException {
		// The asset is named dbName plus ".zip"; for example, "geodaten_db.sqlite3" opens
		// "geodaten_db.sqlite3.zip". The output file is created before the zip is read, so a zip
		// with no entries leaves an empty file.
		new File(path).mkdirs();
		OutputStream dbStream = new FileOutputStream(fileDb);
		InputStream dbInputStream = context.getAssets().open(dbName + ZIP);
		ZipInputStream zis = new ZipInputStream(
				new BufferedInputStream(dbInputStream));
		try {
			// only the first entry of the zipped asset is copied
			if (zis.getNextEntry() != null) {
				byte[] read_buffer = new byte[1024];
				int size;

				while ((size = zis.read(read_buffer)) != -1) {
					dbStream.write(read_buffer, 0, size);
				}
			}
		} finally {
			// Streams are closed in the finally block, so they are released even if a read or
			// write throws.
			zis.close();
            dbStream.flush();
		    dbStream.close();
	        dbInputStream.close();
		}
	}

	/**
	 * Only the geodata and stores names have a version preference; any other name leaves
	 * preferences unchanged.
	 */
	private static void resetDBVersionDefault(String dbName) {
		if (dbName.equals(LocationDatabaseHelper.DATABASE_NAME)) {
			HornbachApplication.getInstance().getPreferences()
					.edit()
					.geodatenVersion()
					.put(HornbachConstants.DB.GEODATEN_VERSION)
					.apply();
		} else if (dbName.equals(StoresDatabaseHelper.DATABASE_NAME)) {
			HornbachApplication.getInstance().getPreferences()
					.edit()
					.storesVersion()
					.put(HornbachConstants.DB.STORES_VERSION)
					.apply();
		}
	}
}
