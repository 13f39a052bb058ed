package de.galvetix.okm;

import android.app.Application;

/**
 * Base application of the catalog apps: each app supplies its own configuration and task factory.
 */
public abstract class OKMApplication extends Application {

    /**
     * Each app's subclass supplies its own configuration and task factory.
     */
    public abstract OKMConfiguration getConfiguration();

    public abstract TaskFactory getTaskFactory();
}
