/*
 * Loads store entities on a background thread, starting in the constructor. Each load opens its
 * own stores database helper and closes it afterwards. A failed query leaves the result as an
 * empty list.
 */
package de.galvetix.hornbach.mainscreen;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import by.alretia.android.common.utils.LogUtils;

import de.galvetix.hornbach.db.StoresDatabaseHelper;
import de.galvetix.hornbach.db.dao.StoreDao;
import de.galvetix.hornbach.db.entities.StoreEntity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class StoreEntityLoader extends AsyncTaskLoader<List<StoreEntity>> {

    public static final String TAG = LogUtils.makeLogTag(StoreEntityLoader.class);

    public StoreEntityLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public List<StoreEntity> loadInBackground() {
        // Starts as the immutable empty list, so a failed query yields an empty result instead of
        // null; callers must not add to it.
        List<StoreEntity> result = Collections.emptyList();

        StoresDatabaseHelper helper = new StoresDatabaseHelper(getContext());
        if (helper != null) {
            try {
                StoreDao dao = helper.getStoresDao();
                result = dao.findStores();
            } catch (SQLException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            } finally {
                // Closing in finally releases the helper created for this load, whether or not the
                // query succeeded.
                helper.close();
            }
        }

        return result;
    }
}
