/*
 * Represents one dated instance of a repeating appointment as a start instant plus the Recurrence
 * it came from. The appointment, color, duration and title are read from that recurrence on each
 * call rather than stored. Instances are ordered by start time, and the two-argument constructor
 * and setStart keep their own copy of the given Date.
 */
package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.Recurrence;

import cc.thingamajig.util.calendar.Duration;

import java.util.Date;

import org.eclipse.swt.graphics.Color;

public class Occurrence implements IAppointmentOccurrence
{
	private Recurrence recurrence;
	private Date			start;
	
    public Occurrence() { }
    
	public Occurrence(Recurrence recurrence, Date instant)
	{
		this();
		this.recurrence = recurrence;
		// Cloning means later changes to the caller's Date cannot move this occurrence; a null
		// instant throws NullPointerException here.
		this.start = (Date) instant.clone();
	}
    
    public int compareTo(Object rhs)
    {
        if (rhs == this)
            return 0;
            
        // The argument is cast to IAppointmentOccurrence, so an object of any other type throws
        // ClassCastException.
        long rhsTime = ((IAppointmentOccurrence) rhs).getStart().getTime();      

		long lhsTime = getStart().getTime();
        
		// We use < and > rather than simple subtraction because we really must return an int
        if (lhsTime < rhsTime)
            return -1;
        else if (lhsTime > rhsTime)
            return 1;
        else
           return 1;
    }
    
    public boolean equals(Object rhs)
    {
        return 0 == compareTo(rhs);
    }
	
	public Appointment getAppointment()
	{
		return recurrence.getAppointment();
	}
	
	public Color getColor()
	{
		return getRecurrence().getColor();
	}
	
	public Duration getDuration() { return getRecurrence().getDuration(); }
	
	public Recurrence getRecurrence() { return recurrence; }
	
	public Date getStart() { return start; }
	
	public String getTitle() { return getRecurrence().getTitle(); }
	
	public int hashCode()
	{
		// Folds the start time in milliseconds into an int by taking it modulo Integer.MAX_VALUE;
		// a time of 2147483648 ms, for example, hashes to 1.
		return (int)(getStart().getTime() % Integer.MAX_VALUE);
	}
	
	protected void setRecurrence(Recurrence recurrence)
	{
		this.recurrence = recurrence;
	}
	
	protected void setStart(Date instant)
	{
		this.start = (Date) instant.clone();
	}
	
	public String toString()
	{
		return "Occurrence of " + recurrence.toString() + " at " + start;
	}
	
}
