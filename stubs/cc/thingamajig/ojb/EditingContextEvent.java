/*
 * Stand-in for EditingContextEvent of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.ojb;

import java.util.EventObject;

public class EditingContextEvent extends EventObject
{
    public EditingContextEvent(EditingContext source)
    {
        super(source);
    }
}
