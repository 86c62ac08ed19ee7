/*
 * Event for a newly created appointment: the appointment book is the EventObject source, and the
 * appointment is carried as an extra field.
 */
package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;

import java.util.EventObject;

public class AppointmentBookEvent extends EventObject
{
    private Appointment appointment;
    
    /**
     * Creates a new AppointmentBookEvent object.
     */
    public AppointmentBookEvent(AppointmentBook aBook, Appointment anAppointment)
    {
        // EventObject rejects a null source with IllegalArgumentException, so aBook must be
        // non-null.
        super(aBook);
        
        appointment = anAppointment;
    }

    public Appointment getAppointment()
    {
        return appointment;
    }
    
    public AppointmentBook getAppointmentBook()
    {
        return (AppointmentBook)super.getSource();
    }
}
