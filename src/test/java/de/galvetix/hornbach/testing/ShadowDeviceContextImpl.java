package de.galvetix.hornbach.testing;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's database folder: Robolectric puts the app's data dir in a temp folder, while the
 * app's resources (db_stores_path, db_geodaten_path) name the device's folder. Every database of
 * the app (openOrCreateDatabase, the ORMLite helpers) then lives in that folder, as on a device.
 * Registered in robolectric.properties (shadows=); tests clean the folder between runs.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceContextImpl extends ShadowContextImpl {

    /** ContextImpl's private getDatabasesDir, which getDatabasePath and databaseList use. */
    @Implementation
    protected File getDatabasesDir() {
        File dir = new File(AppTestBase.DATABASES);
        // Creates the folder so the app's databases can be created in it; mkdirs just returns
        // false if it already exists.
        dir.mkdirs();
        return dir;
    }
}
