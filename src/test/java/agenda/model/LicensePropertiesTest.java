/*
 * Checks that a licence stored to a file and loaded back keeps a valid digest until one stored
 * field is edited in the file. It also checks that a licence with no type set and the extended
 * trial type both count as trials, while the basic type does not.
 */
package agenda.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicensePropertiesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A professional licence of Ann Sample, with its digest.
     */
    public static LicenseProperties filledLicense() throws Exception
    {
        LicenseProperties license = new LicenseProperties();
        license.setType(LicenseType.Professional);
        license.setSerialNumber(1234);
        license.setMaxUsers(5);
        // Expiry is 365 days from now in milliseconds; the long literal keeps the product,
        // 31,536,000,000, from overflowing an int.
        license.setExpires(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        license.setOwnerFirstName("Ann");
        license.setOwnerLastName("Sample");
        license.setOwnerCompany("Sample Company");
        license.setOwnerEmail("ann@sample.example");
        // The digest is updated after every setter, and the test below expects the stored digest
        // to match these stored fields.
        license.updateDigest();
        return license;
    }

    @Test
    public void aStoredLicenseValidatesUntilAFieldOfTheFileIsChanged() throws Exception
    {
        File file = new File(folder.getRoot(), ILicenseData.LICENSE_FILENAME);
        filledLicense().store(file.getPath());
        LicenseProperties loaded = new LicenseProperties();
        loaded.load(file.getPath());
        assertTrue(loaded.isDigestValid());

        // Rewrites only the owner's last name in the stored text and leaves the digest line as
        // written, so the reloaded licence no longer validates.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("ownerLastName=Sample", "ownerLastName=Other"));
        LicenseProperties changed = new LicenseProperties();
        changed.load(file.getPath());
        assertFalse(changed.isDigestValid());
    }

    @Test
    public void bothTrialTypesAreTrials()
    {
        LicenseProperties license = new LicenseProperties();
        // A new licence with no type set already counts as a trial.
        assertTrue(license.isTrial());
        license.setType(LicenseType.ExtendedTrial);
        assertTrue(license.isTrial());
        license.setType(LicenseType.Basic);
        assertFalse(license.isTrial());
    }
}
