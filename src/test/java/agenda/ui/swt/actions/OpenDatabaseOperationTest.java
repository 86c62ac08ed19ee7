package agenda.ui.swt.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import agenda.model.AgendaDatabase;
import agenda.model.dbo.Version;

import cc.thingamajig.ojb.DatabasePlatform;
import cc.thingamajig.ojb.DatabaseServer;
import cc.thingamajig.ojb.ODMGEditingContext;
import cc.thingamajig.util.resources.ResourceCollection;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenDatabaseOperationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AgendaDatabase open(DatabaseServer server) throws Exception
    {
        AgendaDatabase database = new AgendaDatabase(server);
        new OpenDatabaseOperation(database, new ResourceCollection(AgendaDatabase.class), true, false)
            .run(new NullProgressMonitor());
        return database;
    }

    @Test
    public void createsTheDatabaseOnceAndReadsItsSchemaVersionBack() throws Exception
    {
        DatabaseServer server = new DatabaseServer(DatabasePlatform.HSQLDB, "file:" + folder.getRoot() + "/agenda");
        AgendaDatabase created = open(server);
        assertTrue(created.isRegistered());
        assertEquals("1.0", created.getVersionRegistry().getVersion("schema"));

        AgendaDatabase reopened = open(server);
        assertEquals("1.0", reopened.getVersionRegistry().getVersion("schema"));
        assertNull(reopened.getVersionRegistry().getVersion("unknown"));
        assertEquals(1, ((ODMGEditingContext) reopened.getEditingContext()).fetchAll(Version.class).size());
    }
}
