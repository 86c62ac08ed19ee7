/*
 * Part of the stand-in for the maker's cc.thingamajig support library, which no registry serves:
 * the kind of database that DatabaseServer.getPlatform() returns, with what Database needs of it.
 */
package cc.thingamajig.ojb;

/**
 * What Database needs to know of one kind of database system. HSQLDB, run inside this program, is
 * the one kind there is.
 */
public class DatabasePlatform
{
    public static final DatabasePlatform HSQLDB = new DatabasePlatform("HSQLDB", "org.hsqldb.jdbc.JDBCDriver",
        "jdbc:hsqldb:");

    private String dbmsName;
    private String driver;
    private String urlPrefix;

    private DatabasePlatform(String dbmsName, String driver, String urlPrefix)
    {
        this.dbmsName = dbmsName;
        this.driver = driver;
        this.urlPrefix = urlPrefix;
    }

    public String getDBMSName()
    {
        return dbmsName;
    }

    /**
     * @return the class name of the JDBC driver.
     */
    public String getDriver()
    {
        return driver;
    }

    /**
     * @return the start of a JDBC URL, to which the server's location is appended.
     */
    public String getURLPrefix()
    {
        return urlPrefix;
    }
}
