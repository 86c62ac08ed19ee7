/*
 * Stand-in for Database of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda; OJB's metadata and HSQLDB through JDBC do the work.
 */
package cc.thingamajig.ojb;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.apache.ojb.broker.PBKey;
import org.apache.ojb.broker.cache.ObjectCachePerBrokerImpl;
import org.apache.ojb.broker.metadata.ConnectionRepository;
import org.apache.ojb.broker.metadata.JdbcConnectionDescriptor;
import org.apache.ojb.broker.metadata.MetadataManager;
import org.apache.ojb.broker.metadata.ObjectCacheDescriptor;
import org.apache.ojb.broker.metadata.SequenceDescriptor;
import org.apache.ojb.broker.util.sequence.SequenceManagerInMemoryImpl;

/**
 * One database on a server, known to OJB by the server's location once it is registered.
 */
public class Database
{
    private DatabaseServer server;
    private String userName;
    private String password;
    private EditingContext editingContext;

    public Database(DatabaseServer server)
    {
        this(server, "SA", "");
    }

    public Database(DatabaseServer server, String userName, String password)
    {
        this.server = server;
        this.userName = userName;
        this.password = password;
    }

    public Database(Database database)
    {
        this(database.server, database.userName, database.password);
    }

    /**
     * Checks that the database exists and can be reached.
     */
    public void connect() throws SQLException
    {
        openConnection(true).close();
    }

    /**
     * An HSQLDB database is created by the first connection to it.
     */
    public void create() throws SQLException
    {
        openConnection(false).close();
    }

    /**
     * Runs each statement of an SQL script, the statements ending with ';'.
     *
     * @throws SQLWarning the warnings of the statements, when there are any, after all have run.
     */
    public void executeUpdate(InputStream script) throws IOException, SQLException
    {
        String[] statements = new String(script.readAllBytes(), "UTF-8").split(";");
        SQLWarning warnings = null;
        Connection connection = openConnection(true);
        try {
            Statement statement = connection.createStatement();
            for (int i = 0; i < statements.length; i++) {
                if (statements[i].trim().length() > 0) {
                    statement.executeUpdate(statements[i]);
                    SQLWarning warning = statement.getWarnings();
                    if (warnings == null) {
                        warnings = warning;
                    } else if (warning != null) {
                        warnings.setNextWarning(warning);
                    }
                }
            }
        } finally {
            connection.close();
        }
        if (warnings != null) {
            throw warnings;
        }
    }

    public boolean exists()
    {
        try {
            connect();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Made on first use; the database must be registered by then.
     */
    public EditingContext getEditingContext()
    {
        if (editingContext == null) {
            editingContext = new ODMGEditingContext(this);
        }
        return editingContext;
    }

    PBKey getPBKey()
    {
        return new PBKey(server.getLocation(), userName, password);
    }

    public DatabaseServer getServer()
    {
        return server;
    }

    public boolean isRegistered()
    {
        return getConnectionRepository().getDescriptor(getPBKey()) != null;
    }

    /**
     * Tells OJB how to reach this database. Objects get their keys from an in-memory sequence
     * that starts above the largest key stored, and each editing context caches its own objects.
     */
    public void registerJDBCConnectionDescriptor(boolean isDefault)
    {
        JdbcConnectionDescriptor descriptor = getConnectionRepository().addDescriptor(server.getLocation(),
            server.getPlatform().getDriver(), server.getURL(), userName, password);
        descriptor.setDefaultConnection(isDefault);
        descriptor.setSequenceDescriptor(new SequenceDescriptor(descriptor, SequenceManagerInMemoryImpl.class));
        descriptor.setObjectCacheDescriptor(new ObjectCacheDescriptor(ObjectCachePerBrokerImpl.class));
    }

    private ConnectionRepository getConnectionRepository()
    {
        return MetadataManager.getInstance().connectionRepository();
    }

    /**
     * @param existing true to fail when the database does not exist yet, rather than create it.
     */
    private Connection openConnection(boolean existing) throws SQLException
    {
        return DriverManager.getConnection(server.getURL() + (existing ? ";ifexists=true" : ""), userName, password);
    }
}
