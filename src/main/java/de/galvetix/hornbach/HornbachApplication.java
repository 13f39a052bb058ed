package de.galvetix.hornbach;

import by.alretia.android.common.utils.LogUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.LocationDatabaseHelper;
import de.galvetix.hornbach.db.StoresDatabaseHelper;
import de.galvetix.okm.OKMApplication;
import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.TaskFactory;

import java.io.IOException;

public class HornbachApplication extends OKMApplication {

    private static final String TAG = LogUtils.makeLogTag(HornbachApplication.class);

    private static HornbachApplication instance;

    private HornbachPreferences_ preferences;

    /**
     * Set first in onCreate: HornbachConstants.DB and the database helpers read resources through
     * it when they load.
     */
    public static HornbachApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        preferences = new HornbachPreferences_(this);
        OpenHelperManager.setOpenHelperClass(HornbachDatabaseHelper.class);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The bundled databases must be in place before any helper opens them.
        try {
            StoresDatabaseHelper.createDatabaseIfNeeded(this);
            LocationDatabaseHelper.createDatabaseIfNeeded(this);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }

    public HornbachPreferences_ getPreferences() {
        return preferences;
    }

    @Override
    public OKMConfiguration getConfiguration() {
        return HornbachConfiguration_.getInstance_(this);
    }

    @Override
    public TaskFactory getTaskFactory() {
        return HornbachTaskFactory_.getInstance_(this);
    }
}
