/*
 * Delivers appointment-created events for one appointment book to IAppointmentBookListener objects
 * through the EventAnnouncer base. An event can be fired at once through makeAnnouncement, or
 * posted to a queue that firePendingEvents later drains in batches. The base hands each listener
 * to announce, which casts it and calls appointmentCreated; this class passes null for both extra
 * arguments, and announce ignores them.
 */
package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;

import cc.thingamajig.util.EventAnnouncer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AppointmentBookAnnouncer extends EventAnnouncer
{
    /**
     * Creates a new AppointmentBookAnnouncer object.
     */
    public AppointmentBookAnnouncer(AppointmentBook aSource)
    {
        super(aSource);
    }
        
    public void addAppointmentBookListener(IAppointmentBookListener listener)
    {
        addListener(listener);
    }

    /**
     * The casts require every registered listener to be an IAppointmentBookListener and every
     * announced event to be an AppointmentBookEvent.
     */
    protected void announce(Object listener, Object eventObject, Object arg1, Object arg2)
    {
        ((IAppointmentBookListener) listener).appointmentCreated((AppointmentBookEvent)eventObject);
    }

    /**
     * Fire an 'appointment created' appointmentCreated event.
     * 
     * @param anAppointment the appointment that was created.
     */
    public void fireAppointmentCreated(Appointment anAppointment)
    {
        // The new event takes this announcer's source as its book; EventObject throws
        // IllegalArgumentException when that source is null.
        fireAppointmentCreated(new AppointmentBookEvent(getAppointmentBook(), anAppointment));
    }
    
    /**
     * Fire an 'appointment created' appointmentCreated event.
     * 
     * @param event the 'appointment created' event.
     */
    public void fireAppointmentCreated(AppointmentBookEvent event)
    {
        makeAnnouncement(event, null, null);
    }
    
    public void firePendingEvents()
    {
        // Loops until the base reports nothing pending, because listeners may post new events
        // while a batch is being delivered.
        while (areEventsPending()) {
            Collection eventSet = getPendingEvents();
            // Copying and then clearing the pending collection lets delivery run over a stable
            // list, while events posted meanwhile gather in the emptied collection for the next
            // pass.
            List events = new ArrayList(eventSet);
            eventSet.clear();
            
            Iterator iter = events.iterator();
            while (iter.hasNext()) {
                AppointmentBookEvent event = (AppointmentBookEvent)iter.next();
                fireAppointmentCreated(event);
            }
        }
    }
    
    public AppointmentBook getAppointmentBook()
    {
        return (AppointmentBook)getSource();
    }
    
    public boolean isAppointmentBookListener(IAppointmentBookListener anAppointmentBookListener)
    {
        return isListener(anAppointmentBookListener);
    }

    public void postAppointmentCreated(Appointment anAppointment)
    {
        postAppointmentCreated(new AppointmentBookEvent(getAppointmentBook(), anAppointment));
    }
    
    /**
     * Only queues the event; listeners see nothing until firePendingEvents runs.
     */
    public void postAppointmentCreated(AppointmentBookEvent event)
    {
        postEvent(event);
    }
    
    public void removeAppointmentBookListener(IAppointmentBookListener listener)
    {
        removeListener(listener);
    }
}
