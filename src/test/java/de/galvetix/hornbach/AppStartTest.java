package de.galvetix.hornbach;

import static org.junit.Assert.assertTrue;

import de.galvetix.hornbach.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    @Test
    public void startsOffline() throws Exception {
        HornbachSplashActivity_ splash = Robolectric.buildActivity(HornbachSplashActivity_.class).setup().get();
        screenshot(splash, "splash");
        assertTrue(new java.io.File(DATABASES, "stores_db.sqlite3").exists());
    }
}
