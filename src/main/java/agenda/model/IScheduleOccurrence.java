package agenda.model;

import cc.thingamajig.util.calendar.Duration;

import java.util.Date;

import org.eclipse.swt.graphics.Color;

public interface IScheduleOccurrence
{
    /**
     * @return the "color"
     */
    public Color getColor();
    
    /**
     * @return the "duration"
     */
    public Duration getDuration();
    
    /**
     * @return the "start"
     */
    public Date getStart();
    
    /**
     * @return the "title"
     */
    public String getTitle();
}
