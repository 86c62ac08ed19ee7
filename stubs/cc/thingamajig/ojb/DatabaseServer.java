/*
 * Stand-in for DatabaseServer of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.ojb;

/**
 * Where a database lives: its platform and its location, such as "file:/home/me/agenda/agenda" for
 * an HSQLDB file database that runs inside this program.
 */
public class DatabaseServer
{
    private DatabasePlatform platform;
    private String location;

    public DatabaseServer(DatabasePlatform platform, String location)
    {
        this.platform = platform;
        this.location = location;
    }

    public String getLocation()
    {
        return location;
    }

    public DatabasePlatform getPlatform()
    {
        return platform;
    }

    /**
     * @return the JDBC URL of the database.
     */
    public String getURL()
    {
        return platform.getURLPrefix() + location;
    }
}
