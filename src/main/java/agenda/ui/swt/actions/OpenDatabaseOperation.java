package agenda.ui.swt.actions;

import agenda.model.AgendaDatabase;
import agenda.model.VersionRegistry;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.ojb.ODMGEditingContext;
import cc.thingamajig.util.resources.ResourceCollection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Opens (and optionally creates) a database.  This operation
 * is used when starting up a new database, or upgrading an existing
 * database. You should override the data loading routines if you want
 * to insert initial data (e.g., for creating a demo database), or to 
 * upgrade legacy data.
 */
public class OpenDatabaseOperation implements IRunnableWithProgress {

    private boolean create;
    private AgendaDatabase database;
    private ResourceCollection schemaResources;
    private boolean verbose;

    /**
     * With create set, a missing database is made. With verbose set, each step is reported as a
     * subtask and the technical task title is used.
     */
    public OpenDatabaseOperation(AgendaDatabase database, ResourceCollection schemaResources, boolean create, boolean verbose) {
        this.database = database;
        this.schemaResources = schemaResources;
        this.create = create;
        this.verbose = verbose;
    }

    /**
     * Creates the database, then runs the schema script named for its DBMS: "schema-", then the
     * lower-cased DBMS name, then ".sql". SQL warnings are printed and do not stop the open.
     */
    protected void createDatabase(IProgressMonitor monitor) throws IOException, SQLException, ClassNotFoundException {
        database.create();
        StringBuffer schemaFilename = new StringBuffer();
        schemaFilename.append("schema-").append(database.getServer().getPlatform().getDBMSName().toLowerCase());
        schemaFilename.append(".sql");
        InputStream schema = schemaResources.getResourceAsStream(schemaFilename.toString());
        try {
            database.executeUpdate(schema);
        } catch (SQLWarning e) {
            System.err.println("SQL Warnings:");
            System.err.println(e);
        } finally {
            schema.close();
        }
    }

     /**
         * Override this to load any initial data into the database. Do not
         * perform any Schema upgrades in this method.
         **/
    protected void loadInitialData(ODMGEditingContext editingContext) throws Exception {
    }

    /**
     * Called after the editing context is created.  Any synchronization done
     * here should use the edit context, not the database connection.
     *
     * @param create true if the database was just created.
     * @param editingContext the version/edit context.
     */
    protected void loadPostEditingContextData(boolean create, ODMGEditingContext editingContext) throws Exception {
    }
    
    /**
     * Called prior to the editing context being initialized.  Any lookup syncs
     * should be done here.
     *
     * @param create true if the database was just created.
     */
    protected void loadPreEditingContextData(boolean create) throws Exception {
        // A database created in this run starts at schema version "1.0".
        VersionRegistry dbVersions = database.getVersionRegistry();
        if (create) {
            dbVersions.setVersion("schema", "1.0");
        }
    }

    /**
     * Subclasses return true to run the three upgrade hooks. It is never consulted for a database
     * created in this run.
     */
    protected boolean needsUpgrade() {
        return false;
    }

    /**
     * @see IRunnableWithProgress#run
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // A total of -1 means the amount of work is unknown.
        monitor.beginTask(verbose ? "Opening database..." : "Opening appointment book...", -1);
        boolean createdDB = false;
        try {
            if (!database.isRegistered()) {
                if (verbose) monitor.subTask("Registering connection...");
                database.registerJDBCConnectionDescriptor(true);
            }
            // Cancellation is checked only between steps, so a step already running is not
            // interrupted.
            if (monitor.isCanceled()) throw new InterruptedException();
            // The database is created only when create is set and the database does not exist yet.
            // Otherwise it connects to the existing one.
            if (create && !database.exists()) {
                if (verbose) monitor.subTask("Creating database...");
                createdDB = true;
                createDatabase(monitor);
            } else {
                if (verbose) monitor.subTask("Connecting...");
                database.connect();
            }
            if (monitor.isCanceled()) throw new InterruptedException();
            loadPreEditingContextData(createdDB);
            // A database created in this run is never upgraded.
            boolean upgradeNeeded = !createdDB && needsUpgrade();
            if (upgradeNeeded) {
                upgradeSchema(monitor);                
            }
            // The schema upgrade runs before the editing context is obtained, so the context works
            // against the upgraded schema.
            ODMGEditingContext editingContext = (ODMGEditingContext)database.getEditingContext();
            if (upgradeNeeded) upgradeDataPreLoad(monitor, editingContext);
            // When upgrading, cancellation is not checked after this point, so a data upgrade that
            // has begun runs to the end.
            if (!upgradeNeeded && monitor.isCanceled()) throw new InterruptedException();
            loadPostEditingContextData(createdDB, editingContext);
            if (verbose) monitor.subTask("Loading data...");
            loadInitialData(editingContext);
            if (upgradeNeeded) upgradeDataPostLoad(monitor, editingContext);
        } catch (Throwable t) {
            throw new InvocationTargetException(t);
        }
        monitor.done();
    }

    protected void upgradeDataPostLoad(IProgressMonitor monitor, EditingContext editingContext) throws Exception {
    }

    protected void upgradeDataPreLoad(IProgressMonitor monitor, EditingContext editingContext) throws Exception {
    }

    protected void upgradeSchema(IProgressMonitor monitor) throws Exception {
    }
}
