package de.galvetix.hornbach;

import by.alretia.android.common.worker.ComplexTask;

/**
 * The Hornbach tasks beside the issue tasks: catalog updates and the two bundled databases.
 */
public interface ExtendedTaskFactory {

    ComplexTask createUpdateCatalogTask();

    ComplexTask createUpdateDatabaseTask();

    ComplexTask updateStoresDB();

    ComplexTask updateGeodatenDB();
}
