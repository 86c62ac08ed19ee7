/*
 * A schedule occurrence tied to an appointment and the recurrence that produced it, and Comparable
 * so occurrences can be kept in sorted sets.
 */
package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.Recurrence;

public interface IAppointmentOccurrence extends IScheduleOccurrence, Comparable
{
        /**
	 * @return the "appointment"
	 */
	public Appointment getAppointment();

        /**
	 * @return the "recurrence"
	 */
	public Recurrence getRecurrence();
}
