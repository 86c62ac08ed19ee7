/*
 * Stand-in for EventAnnouncer of the maker's cc.thingamajig support library, which no registry
 * serves. Written from its callers in Agenda.
 */
package cc.thingamajig.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a list of listeners and hands each announcement to every one of them through announce.
 * Events can also be posted, to be announced later by whoever drains getPendingEvents.
 */
public abstract class EventAnnouncer
{
    private Object source;
    private List listeners = new ArrayList();
    private Collection pendingEvents = new ArrayList();

    public EventAnnouncer(Object source)
    {
        this.source = source;
    }

    protected abstract void announce(Object listener, Object event, Object arg1, Object arg2);

    public void addListener(Object listener)
    {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean areEventsPending()
    {
        return !pendingEvents.isEmpty();
    }

    /**
     * The live collection: the caller copies and clears it.
     */
    public Collection getPendingEvents()
    {
        return pendingEvents;
    }

    public Object getSource()
    {
        return source;
    }

    public boolean isListener(Object listener)
    {
        return listeners.contains(listener);
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners while it is told.
     */
    public void makeAnnouncement(Object event, Object arg1, Object arg2)
    {
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            announce(iter.next(), event, arg1, arg2);
        }
    }

    public void postEvent(Object event)
    {
        pendingEvents.add(event);
    }

    public void removeListener(Object listener)
    {
        listeners.remove(listener);
    }
}
