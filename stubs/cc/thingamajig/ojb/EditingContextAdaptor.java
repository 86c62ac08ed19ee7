/*
 * Stand-in for EditingContextAdaptor of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.ojb;

/**
 * An EditingContextListener that does nothing, to override in part.
 */
public class EditingContextAdaptor implements EditingContextListener
{
    public void transactionBegun(EditingContextEvent e)
    {
    }

    public void transactionCanceled(EditingContextEvent e)
    {
    }

    public void transactionCommitted(EditingContextEvent e)
    {
    }
}
