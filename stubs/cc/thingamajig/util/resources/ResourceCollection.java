/*
 * Stand-in for ResourceCollection of the maker's cc.thingamajig support library, which no
 * registry serves. Written from its callers in Agenda.
 */
package cc.thingamajig.util.resources;

import java.io.InputStream;

/**
 * The resources on the class path that lie beside one class.
 */
public class ResourceCollection
{
    private Class anchor;

    public ResourceCollection(Class anchor)
    {
        this.anchor = anchor;
    }

    /**
     * @return the resource's content, or null when there is no such resource.
     */
    public InputStream getResourceAsStream(String name)
    {
        return anchor.getResourceAsStream(name);
    }
}
