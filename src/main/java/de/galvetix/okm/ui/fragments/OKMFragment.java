/*
 * Base fragment giving subclasses the shared ORMLite database helper and the application's
 * configuration and task factory. getHelper acquires the helper through OpenHelperManager at most
 * once per fragment instance, and onDestroy releases it only when it was acquired, keeping
 * OpenHelperManager's use count balanced.
 */
package de.galvetix.okm.ui.fragments;

import com.actionbarsherlock.app.SherlockFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.galvetix.okm.OKMApplication;
import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.TaskFactory;
import de.galvetix.okm.db.OKMDatabaseHelper;

/**
 * Base fragment with the app's database helper (taken on first use, released in onDestroy), its
 * configuration and its task factory.
 */
public abstract class OKMFragment extends SherlockFragment {

    private OKMDatabaseHelper helper;

    @SuppressWarnings("deprecation")
    protected OKMDatabaseHelper getHelper() {
        if (helper == null) {
            helper = (OKMDatabaseHelper) OpenHelperManager.getHelper(getActivity());
        }
        return helper;
    }

    protected OKMConfiguration getConfiguration() {
        return getApplication().getConfiguration();
    }

    protected TaskFactory getTaskFactory() {
        return getApplication().getTaskFactory();
    }

    private OKMApplication getApplication() {
        // Needs an attached fragment: before attach or after detach getActivity() is null and this
        // throws NullPointerException.
        return (OKMApplication) getActivity().getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
