/*
 * Holds an editable schedule entry with a title, start, duration and color, not tied to any
 * recurrence. The constructors copy the start Date and the duration, give a one-hour duration when
 * none is passed, and take the color from Goal.getDefaultColor. The no-argument constructor starts
 * now with an empty title.
 */
package agenda.model;

import agenda.model.dbo.Goal;

import cc.thingamajig.util.calendar.Duration;

import java.util.Date;

import org.eclipse.swt.graphics.Color;

public class ScheduleOccurrence implements IScheduleOccurrence
{
	private Color			color;
	private Duration		duration;
	private Date			start;
	private String			title = "";
	
	public ScheduleOccurrence() { this(new Date()); }
	
	public ScheduleOccurrence(Date date) { this("", date, null); }
	
	public ScheduleOccurrence(String title, Date start, Duration duration)
	{
		this.title = title;
		this.start = (Date) start.clone();
		// A null duration becomes a fresh one-hour Duration; a non-null one is cloned so the
		// caller's object stays separate.
		if (duration == null)
		{
			duration = new Duration();
			duration.setHours(1);
		}
		else 
		{
			duration = (Duration) duration.clone();
		}
		this.duration = duration;
		
		this.color = Goal.getDefaultColor();
	}
	
	public Color	getColor()	{ return color; }
	public Duration	getDuration()	{ return duration; }
	public Date	getStart()	{ return start; }
	public String	getTitle()	{ return title; }
	
	public void setColor(Color color) { this.color = color; }
	/**
	 * setDuration clones its argument, but setStart stores the caller's Date as is, so later
	 * changes to that Date move this entry.
	 */
	public void setDuration(Duration duration)	{ this.duration = (Duration) duration.clone(); }
	public void setStart(Date start)	{ this.start = start; }
	public void setTitle(String title)	{ this.title = title; }
	
	public String	toString()
	{
		return "Schedule occurrence of " + title + " at " + start + " with duration " + duration;
	}
    
}
