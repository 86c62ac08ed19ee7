/*
 * Callback that AppointmentBookAnnouncer.announce calls with each appointment-created event.
 */
package agenda.model;

public interface IAppointmentBookListener
{
    void appointmentCreated(AppointmentBookEvent event);
}
