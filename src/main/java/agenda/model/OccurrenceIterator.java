/*
 * Walks the dates on which a repeating Recurrence falls, forward or backward, within an optional
 * window, and produces an Occurrence for each date not listed as a recurrence exception. The
 * constructor collects exception dates, limits the window end to the recurrence's own last
 * occurrence, and positions nextOccurrence on the first real date inside the window. next hands
 * out that date and then steps by the recurrence period in days, weeks, months or years. A
 * backward walk needs an end date, because positioning steps forward from the recurrence start
 * past that end and then back once.
 */
package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.Recurrence;
import agenda.model.dbo.RecurrenceException;

import cc.thingamajig.util.calendar.TimeInterval;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class OccurrenceIterator implements Iterator
{
    public static final int BACKWARD = -1;     
    public static final int FORWARD = 1;       
    
    /**
     * Exception instants are matched with Date equality, so only an exact instant skips an
     * occurrence.
     */
    private Set exceptions;
    private int direction = FORWARD;
    private Recurrence recurrence;
    private Calendar firstOccurrence;
    private Calendar lastOccurrence;
    private Calendar nextOccurrence;
    private Calendar recurrenceStart;
    /**
     * With strictMonthlies true, a monthly step skips months that lack the start day; with
     * strictYearlies false, a yearly step clamps to the month's last day instead.
     */
    private boolean strictMonthlies = true;
    private boolean strictYearlies = false;	
    
    public OccurrenceIterator(Recurrence recurrence)
	{
	    this(recurrence, null, null);
	}
	
	public OccurrenceIterator(Recurrence recurrence, Date firstDate, Date lastDate)
	{
	    this(recurrence, firstDate, lastDate, FORWARD);
	}	
	
	public OccurrenceIterator(Recurrence recurrence, Date firstDate, Date lastDate, int direction)
	{
	    this.direction = direction;
	    // Each iterator needs a repeating recurrence, and a backward one needs some end to start
	    // from.
	    if (! recurrence.repeats()) throw new IllegalArgumentException("Non-repeating recurrences cannot be used with OccurrenceIterators"); 
	    if (direction == BACKWARD && lastDate == null && recurrence.getLastOccurrence() == null)
	        throw new IllegalArgumentException("Backward occurrence iterators can only be used with a non-null last date or with a recurrence with a non-null last occurrence");
        
        Appointment appointment = recurrence.getAppointment();
		
		this.recurrence = recurrence;
		// All calendars come from the appointment, so day, week, month and year arithmetic follows
		// its calendar settings.
		recurrenceStart = appointment.createCalendarInstance();
		recurrenceStart.setTime(recurrence.getFirstOccurrence());
		
		firstOccurrence = appointment.createCalendarInstance();
		nextOccurrence = appointment.createCalendarInstance();
		
		List exceptionList = recurrence.getExceptions();
		this.exceptions = new HashSet(exceptionList.size());
		Iterator exceptionIter = exceptionList.iterator();
		while (exceptionIter.hasNext()) 
		{
		    RecurrenceException exc = (RecurrenceException) exceptionIter.next();
		    exceptions.add(exc.getExceptionDate());
        }

		// A null firstDate opens the window at the recurrence's first occurrence.
		if (firstDate == null)
		    firstDate = recurrence.getFirstOccurrence();
		firstOccurrence.setTime(firstDate);
		
        if (lastDate == null)
            lastDate = recurrence.getLastOccurrence();
        else
        {
            // The window end is the earlier of the requested end and the recurrence's own last
            // occurrence.
            Date recLastDate = recurrence.getLastOccurrence();
            if (recLastDate != null && recLastDate.before(lastDate))
                lastDate = recLastDate;
        }
		if (lastDate != null)
		{
	        this.lastOccurrence = appointment.createCalendarInstance();
			this.lastOccurrence.setTime(lastDate);
        }
		else if (this.recurrence.getLastOccurrence() != null)
		{
			this.lastOccurrence = appointment.createCalendarInstance();
			this.lastOccurrence.setTime(this.recurrence.getLastOccurrence());
        }
        
        moveToFirstActualOccurrence();
	}
	
	protected void addConstrainingToMonth(int fieldToAdd, int amountToAdd, boolean retainDOM)
	{
		// startDate is read from recurrenceStart on each call, so a clamped date returns to the
		// original day once a later month has it.
		int startDate = recurrenceStart.get(Calendar.DAY_OF_MONTH);
		int maxDate;
		
		// The loop repeats the add until a month fits; for example, a monthly series on the 31st
		// goes from January to February 28th, which does not fit, then to March 28th, and is set
		// to March 31st.
		for (;;)
		{
			nextOccurrence.add(fieldToAdd, amountToAdd);
			maxDate = nextOccurrence.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (startDate <= maxDate) 
			{
				nextOccurrence.set(Calendar.DAY_OF_MONTH, startDate);
				break;
			}
			else if (! retainDOM) 
			{
				// Non-strict case: a yearly series that starts on February 29th lands on the 28th
				// in years without that day.
				nextOccurrence.set(Calendar.DAY_OF_MONTH, maxDate);
				break;
			}
		}
	}

    protected void moveToFirstActualOccurrence()
    {
        if (direction == FORWARD)
        {
            // Starting from the recurrence start rather than the window start keeps every date on
            // the series grid.
            nextOccurrence.setTime(recurrence.getFirstOccurrence());
            while (nextOccurrence.before(firstOccurrence))
                moveToNextOccurrence();
        }
        else
        {
            // Only the recurrence start fixes where occurrences fall: walk forward from it past the
            // last date, then step back once to the last occurrence at or before that date.
            direction = FORWARD;
            nextOccurrence.setTime(recurrence.getFirstOccurrence());
			while (! nextOccurrence.after(lastOccurrence))
                moveToNextOccurrence();
            // direction is restored before the single step so that moveToNextOccurrence subtracts
            // one period.
            direction = BACKWARD;
            moveToNextOccurrence();
        }

        // The recurrence start itself is never checked by the stepping loop, so an exception there
        // is skipped here.
        if (isException(nextOccurrence.getTime()))
            moveToNextOccurrence();
        // The window edge is moved onto the actual occurrence, so rewind returns to a real date.
        if (direction == FORWARD)
            firstOccurrence.setTime(nextOccurrence.getTime());
        else
            lastOccurrence.setTime(nextOccurrence.getTime());
    }
    
    protected void moveToNextOccurrence()
    {
        TimeInterval interval = recurrence.getPeriod().getInterval();
        
        int amount = recurrence.getPeriod().getAmount(); 
        // A zero amount is treated as one period, so stepping always moves the calendar.
        if (amount == 0) amount = 1;
        
        // Backward walks reuse the same additions with a negated amount.
        if (direction == BACKWARD) amount = -amount;
        
        do
        {
            // Loop until we get a non-exceptional occurrence date, or we run out of dates
            
            switch (interval.getValue()) 
            {
                case 5: nextOccurrence.add(Calendar.DAY_OF_MONTH, amount); break;
                case 6: nextOccurrence.add(Calendar.WEEK_OF_YEAR, amount); break;
                case 7: addConstrainingToMonth(Calendar.MONTH, amount, strictMonthlies); break;
                case 9: addConstrainingToMonth(Calendar.YEAR, amount, strictYearlies); break;
                // Interval codes other than the four handled here throw IllegalArgumentException.
                default: throw new IllegalArgumentException("Invalid repeat interval: " + interval);
            }
        } while (isException(nextOccurrence.getTime()) && hasNext());
    }	
	
	protected boolean isException(Date date)
    {
        return exceptions.contains(date);
    }

    public int getDirection() { return direction; }
    
	public Date getFirstOccurrence()
	{
		return firstOccurrence.getTime();
	}
	
	public Date getLastOccurrence()
	{
		return lastOccurrence.getTime();
	}
	
	public SortedSet getOccurrences() 
	{
	    // Without a last occurrence hasNext never ends, so there is no end to collect up to.
	    if (lastOccurrence == null) throw new IllegalStateException("Occurrences can only be collected from iterators with a last date or of a recurrence with a last occurrence");
	    // The TreeSet orders the collected occurrences by Occurrence.compareTo.
	    SortedSet set = new TreeSet();
	    // Rewinding first means the whole window is collected whatever next calls came before, and
	    // the iterator is left at its end.
	    rewind();
	    
	    while (hasNext()) set.add(next());
	    
	    return set;
	}
	
	public Recurrence getRecurrence()
	{
		return recurrence;
	}
	
	public Date getRecurrenceStart()
	{
		return recurrenceStart.getTime();
	}
	
	public boolean hasNext()
	{
		// Without an end date this is always true; forward walks stop past lastOccurrence and
		// backward walks stop before firstOccurrence.
		return 
		    lastOccurrence == null ||       
	        (direction == FORWARD &&
	            ! nextOccurrence.after(lastOccurrence))||
            (direction == BACKWARD &&
	            ! nextOccurrence.before(firstOccurrence));
	}
	
	public boolean isStrictMonthlies()
	{
		return strictMonthlies;
	}
	
	public boolean isStrictYearlies()
	{
		return strictYearlies;
	}
	
	public Object next()
	{
		if (hasNext())
		{
			// The Occurrence is built from the current date before the step, so next returns dates
			// in walk order.
			Occurrence newOccurrence = new Occurrence(this.recurrence, nextOccurrence.getTime());
			moveToNextOccurrence();
			return newOccurrence;
		}
		else
		{
			throw new NoSuchElementException();
		}
	}
	
	public void remove()
	{
	    throw new UnsupportedOperationException();
	}
	
	public void rewind()
	{
	    // Both window edges were moved onto real occurrences during construction, so this lands on
	    // the first date the walk produced.
	    nextOccurrence.setTime(direction == FORWARD ? firstOccurrence.getTime() : lastOccurrence.getTime());
	}
	
}
