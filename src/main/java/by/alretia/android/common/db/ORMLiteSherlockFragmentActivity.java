package by.alretia.android.common.db;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * A SherlockFragmentActivity holding the application's database helper (the class set on
 * OpenHelperManager) from its first use until the activity is destroyed.
 */
public abstract class ORMLiteSherlockFragmentActivity<H extends OrmLiteSqliteOpenHelper> extends SherlockFragmentActivity {

    private H helper;

    @SuppressWarnings({"unchecked", "deprecation"})
    public H getHelper() {
        if (helper == null) {
            helper = (H) OpenHelperManager.getHelper(this);
        }
        return helper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }

}
