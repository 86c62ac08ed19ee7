/*
 * Keeps a map from name to version string, backed by persisted Version records. The constructor
 * loads every Version through the editing context into versionMap, and all later lookups read only
 * that map. setVersion updates the record or creates one, keeps it in the map, and calls
 * saveAllChanges on the editing context.
 */
package agenda.model;

import agenda.model.dbo.Version;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.ojb.ODMGEditingContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.odmg.QueryException;

public class VersionRegistry
{
    private EditingContext editingContext;
    private Map versionMap;
    
    public VersionRegistry(ODMGEditingContext editingContext) throws QueryException
    {
        this.editingContext = editingContext;
        versionMap = new HashMap();
        Iterator iter = editingContext.fetchAll(Version.class).iterator();
        while (iter.hasNext())
        {
            Version version = (Version) iter.next();
            // If two records share a name, the one fetched later replaces the earlier one in the
            // map.
            versionMap.put(version.getName(), version);
        }
    }
    
    public boolean isRegistered(String name)
    {
        return versionMap.containsKey(name);
    }
    
    public String getVersion(String name)
    {
        Version version = (Version) versionMap.get(name);
        // Unknown names give null rather than an exception.
        return version != null ? version.getVersion() : null;
    }
    
    public void setVersion(String name, String version)
    {
        EditingContext ec = getEditingContext();
        Version dbVersion;
        
        if (isRegistered(name))
        {
            dbVersion = (Version) versionMap.get(name);
        }
        else
        {
            dbVersion = new Version(ec);
            dbVersion.setName(name);
            // The new record goes into versionMap before saving, so lookups see it even if the
            // save throws.
            versionMap.put(name, dbVersion);
        }
        
        dbVersion.setVersion(version);
        ec.saveAllChanges();
    }
    
    public EditingContext getEditingContext() { return editingContext; }
    
}
