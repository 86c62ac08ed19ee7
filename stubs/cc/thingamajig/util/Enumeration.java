/*
 * Stand-in for Enumeration of the maker's cc.thingamajig support library, which no registry
 * serves. Written from its callers in Agenda.
 */
package cc.thingamajig.util;

/**
 * A typed constant: an int value that indexes an array of names.
 */
public class Enumeration
{
    private int value;
    private String[] names;

    /**
     * The third argument, display labels, is not kept: every caller passes null and the name
     * serves instead.
     */
    public Enumeration(int value, String[] names, String[] labels)
    {
        this.value = value;
        this.names = names;
    }

    /**
     * @return the index of name in names, or -1 when it is absent.
     */
    public static int valueForName(String name, String[] names)
    {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getName()
    {
        return names[value];
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        return getName();
    }
}
