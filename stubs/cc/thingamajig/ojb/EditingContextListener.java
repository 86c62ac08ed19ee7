/*
 * Stand-in for EditingContextListener of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.ojb;

import java.util.EventListener;

/**
 * Told about each transaction in which an editing context saves its changes.
 */
public interface EditingContextListener extends EventListener
{
    void transactionBegun(EditingContextEvent e);

    void transactionCanceled(EditingContextEvent e);

    void transactionCommitted(EditingContextEvent e);
}
