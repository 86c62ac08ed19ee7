/*
 * Checks that setting a version twice under one name keeps one row with the latest value, read
 * back after reopening.
 */
package agenda.model;

import static org.junit.Assert.assertEquals;

import agenda.model.dbo.Version;

import org.junit.Test;

public class VersionRegistryTest extends DatabaseTestCase
{
    @Test
    public void keepsOneRowANameAndReadsTheLatestBackAfterReopening() throws Exception
    {
        VersionRegistry registry = database.getVersionRegistry();
        registry.setVersion("data", "1");
        registry.setVersion("data", "2");
        registry.setVersion("schema", "1.1");

        VersionRegistry stored = open().getVersionRegistry();
        assertEquals("2", stored.getVersion("data"));
        assertEquals("1.1", stored.getVersion("schema"));
        // Three sets over two names leave exactly two Version rows.
        assertEquals(2, reopen().fetchAll(Version.class).size());
    }
}
