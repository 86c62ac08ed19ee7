/*
 * Checks that a license inserted through the editing context and read back through reopen() keeps
 * its type and owner name, and still passes its digest check.
 */
package agenda.model.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import agenda.model.DatabaseTestCase;
import agenda.model.LicenseProperties;
import agenda.model.LicenseType;

import org.junit.Test;

public class LicenseTest extends DatabaseTestCase
{
    @Test
    public void aStoredLicenseKeepsItsTypeAndAValidDigest() throws Exception
    {
        LicenseProperties data = new LicenseProperties();
        data.setType(LicenseType.ExtendedTrial);
        data.setSerialNumber(1234);
        data.setOwnerLastName("Sample");
        new License(ec, data).insert();
        ec.saveAllChanges();

        // The checks run on the license read back through reopen(), not on the object inserted
        // above.
        License stored = (License) reopen().fetchAll(License.class).get(0);
        assertSame(LicenseType.ExtendedTrial, stored.getType());
        assertEquals("Sample", stored.getOwnerLastName());
        assertTrue(stored.isDigestValid());
    }
}
