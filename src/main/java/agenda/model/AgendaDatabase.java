package agenda.model;

import cc.thingamajig.ojb.Database;
import cc.thingamajig.ojb.DatabaseServer;
import cc.thingamajig.ojb.ODMGEditingContext;

import org.odmg.QueryException;

public class AgendaDatabase extends Database
{
    private VersionRegistry f_versionRegistry;
    	
    /**
     * Creates a new AgendaDatabase object.
     * 
     * @param server the database server this database belongs to.
     */
    public AgendaDatabase(DatabaseServer server) {
        super(server);
    }
	
    /**
	 * Creates a new AgendaDatabase object.
	 *
     * @param server the database server this database belongs to.
     * @param userName the user name to access the database with.
     * @param password the password of the user to access the database with.
	 */
	public AgendaDatabase(DatabaseServer server, String userName, String password)
    {
        super(server, userName, password);
	}
		
	/**
	 * Creates a new AgendaDatabase object from an existing Database object.
	 *
	 * @param database the database this agenda database is created from.
	 */
	public AgendaDatabase(Database database)
	{
        super(database);
	}
    	
	public VersionRegistry getVersionRegistry()
        throws QueryException
	{
        if (f_versionRegistry == null) {
            f_versionRegistry = new VersionRegistry((ODMGEditingContext)getEditingContext());
        }
		
		return f_versionRegistry;
	}
}
