/*
 * Stand-in for TimeInterval of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

import java.util.Calendar;

/**
 * A unit of calendar time. Instances are shared and compared with ==.
 */
public class TimeInterval
{
    public static final TimeInterval None = new TimeInterval(0, "none", -1);
    public static final TimeInterval Minute = new TimeInterval(3, "minute", Calendar.MINUTE);
    public static final TimeInterval Day = new TimeInterval(5, "day", Calendar.DAY_OF_MONTH);
    public static final TimeInterval Week = new TimeInterval(6, "week", Calendar.WEEK_OF_YEAR);
    public static final TimeInterval Month = new TimeInterval(7, "month", Calendar.MONTH);
    public static final TimeInterval Year = new TimeInterval(9, "year", Calendar.YEAR);

    private static final TimeInterval[] intervals = { None, Minute, Day, Week, Month, Year };

    private int value;
    private String name;
    private int calendarField;

    private TimeInterval(int value, String name, int calendarField)
    {
        this.value = value;
        this.name = name;
        this.calendarField = calendarField;
    }

    /**
     * @return the shared interval of that name.
     * @throws IllegalArgumentException when no interval has that name.
     */
    public static TimeInterval getInstance(String name)
    {
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i].name.equals(name)) {
                return intervals[i];
            }
        }
        throw new IllegalArgumentException("Invalid time interval: " + name);
    }

    /**
     * @return the java.util.Calendar field this interval steps, or -1 for None.
     */
    public int getCalendarField()
    {
        return calendarField;
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        return name;
    }
}
