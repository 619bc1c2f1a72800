/*
 * Checks, under Robolectric, that the manifest's application is CustomApplication, that xUtils'
 * x.app() returns it, and that its static daoConfig opens a database named HealthRecord in the
 * app's database directory.
 */
package com.mimero.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    @Test
    public void applicationFromManifestStartsXUtilsAndTheDatabaseConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertTrue(x.app() instanceof CustomApplication);
        assertTrue(x.getDb(CustomApplication.daoConfig).getDatabase().isOpen());
        assertEquals("HealthRecord", CustomApplication.daoConfig.getDbName());
        // getDatabasePath gives a full file path, so its parent is the directory daoConfig must
        // name.
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("HealthRecord").getParentFile(),
                CustomApplication.daoConfig.getDbDir());
    }
}
