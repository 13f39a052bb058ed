package de.galvetix.hornbach.utils.tasks;

import android.util.Log;

import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.worker.BaseProgressRunnable;
import by.alretia.android.common.worker.ExecutionRuntimeException;
import by.alretia.android.common.worker.ProgressRunnable;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;

import de.galvetix.hornbach.HornbachApplication;
import de.galvetix.hornbach.HornbachPreferences_;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Reads a local plist of database versions and records in preferences whether the stores and
 * geodata databases need updating. It only sets flags and versions; the update itself happens
 * elsewhere.
 */
public class CheckDBUpdateTask extends BaseProgressRunnable implements ProgressRunnable {

	private static String TAG = CheckDBUpdateTask.class.getSimpleName();

	private static final String VERSIONS = "versions";
	private static final String STORES_DB = "stores_db";
	private static final String GEODATEN_DB = "geodaten_db";

	private File plist;

	private HornbachPreferences_ pref;

	public CheckDBUpdateTask(String filePath) {
		super();
		plist = new File(filePath);
		pref = HornbachApplication.getInstance().getPreferences();
	}

	@Override
	public void run() {

		// If the file is missing, nothing is written, so the previous update flags stay as they
		// were.
		if (plist != null && plist.exists()) {
			// Each check re-reads and re-parses the whole file on its own.
			checkForUpdateStoresDB(plist);
			checkForUpdateGeodatenDB(plist);
		}
	}

	private void checkForUpdateGeodatenDB(File plist) {

		String geodatenVersionFromServer = getVersionDbFromFile(plist,
				GEODATEN_DB);

		String geodatenVersionFromApp = pref.geodatenVersion().get();

		// The comparison is by string equality, so any difference counts as an update, including a
		// lower server version.
		if (!geodatenVersionFromApp.equals(geodatenVersionFromServer)) {
			pref.edit().needUpdateGeodaten().put(true).apply();
			// The server version is stored as soon as the mismatch is seen, so the next run
			// reports no update even if the update has not yet been applied. The flag set just
			// before is then the only record that one is pending, and only its consumer clears it.
			pref.edit().geodatenVersion().put(geodatenVersionFromServer).apply();
		} else {
			Log.i(TAG, "Geodaten DB have the same versions.");
		}
	}

	private void checkForUpdateStoresDB(File plist) {

		String storesVersionFromServer = getVersionDbFromFile(plist, STORES_DB);

		String storesVersionFromApp = pref.storesVersion().get();

		if (!storesVersionFromApp.equals(storesVersionFromServer)) {
			pref.edit().needUpdateStores().put(true).apply();
			pref.edit().storesVersion().put(storesVersionFromServer).apply();
		} else {
			// A pending flag from an earlier run stays until its update is queued.
			Log.i(TAG, "Stores DB have the same versions.");
		}

	}

	private String getVersionDbFromFile(File plist, String name) {

		String plistString = readFile(plist);
		Dict root = getRootElement(plistString);
		// Expects a root dict with a "versions" dict whose entries are string values keyed by
		// database name. The casts and getString throw if the file has another shape or the key is
		// absent.
		Dict versions = (Dict) root.getPlistObject(VERSIONS);
		return versions.getString(name).getValue();
	}

	private Dict getRootElement(String plistString) {

		PListXMLParser parser = new PListXMLParser();
		parser.setHandler(new PListXMLHandler());
		parser.parse(plistString);
		PList pList = ((PListXMLHandler) parser.getHandler()).getPlist();
		return (Dict) pList.getRootElement();
	}

	/**
	 * Maps the whole file read-only and decodes it with the platform default charset. An I/O error
	 * is logged and ends the task in error.
	 */
	private static String readFile(File file) {

		FileInputStream in = null;
		FileChannel ch = null;
		String result = null;

		try {
			in = new FileInputStream(file);
			ch = in.getChannel();

			MappedByteBuffer mb = ch.map(FileChannel.MapMode.READ_ONLY, 0,
					ch.size());

			result = Charset.defaultCharset().decode(mb).toString();

		} catch (FileNotFoundException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
			throw new ExecutionRuntimeException(e);
		} catch (IOException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
			throw new ExecutionRuntimeException(e);
		} finally {
			// Closing the stream also closes the channel obtained from it.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtils.LOGE(TAG, e.getMessage(), e);
				}
			}
		}

		return result;
	}

}
