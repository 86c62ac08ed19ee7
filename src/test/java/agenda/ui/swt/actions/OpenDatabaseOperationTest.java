/*
 * Checks that the database DatabaseTestCase prepares is registered and records schema version 1.0.
 * Opening it again must read the same version, give null for an unknown key, and still hold
 * exactly one Version row.
 */
package agenda.ui.swt.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import agenda.model.AgendaDatabase;
import agenda.model.DatabaseTestCase;
import agenda.model.dbo.Version;

import cc.thingamajig.ojb.ODMGEditingContext;

import org.junit.Test;

/**
 * DatabaseTestCase creates the database through OpenDatabaseOperation before each test.
 */
public class OpenDatabaseOperationTest extends DatabaseTestCase
{
    @Test
    public void createsTheDatabaseOnceAndReadsItsSchemaVersionBack() throws Exception
    {
        assertTrue(database.isRegistered());
        assertEquals("1.0", database.getVersionRegistry().getVersion("schema"));

        AgendaDatabase reopened = open();
        assertEquals("1.0", reopened.getVersionRegistry().getVersion("schema"));
        assertNull(reopened.getVersionRegistry().getVersion("unknown"));
        // A single row shows that opening again did not store the version a second time.
        assertEquals(1, ((ODMGEditingContext) reopened.getEditingContext()).fetchAll(Version.class).size());
    }
}
