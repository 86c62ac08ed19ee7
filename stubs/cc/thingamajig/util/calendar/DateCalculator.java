/*
 * Stand-in for DateCalculator of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic through one Calendar, so that its time zone and rules apply.
 */
public class DateCalculator
{
    /**
     * The fields that floor resets, finest first.
     */
    private static final int[] floorFields = {
        Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH,
        Calendar.MONTH
    };

    private Calendar calendar;

    public DateCalculator(Calendar calendar)
    {
        this.calendar = calendar;
    }

    /**
     * @param calendarClass a Calendar subclass with a public no-argument constructor.
     */
    public static Calendar createCalendarInstance(Class calendarClass)
    {
        try {
            return (Calendar) calendarClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create a calendar of " + calendarClass + ": " + e);
        }
    }

    public Date add(Date date, TimePeriod period)
    {
        return add(date, period.getInterval(), period.getAmount());
    }

    /**
     * Adding any amount of None gives the same instant back.
     */
    public Date add(Date date, TimeInterval interval, int amount)
    {
        calendar.setTime(date);
        if (interval != TimeInterval.None) {
            calendar.add(interval.getCalendarField(), amount);
        }
        return calendar.getTime();
    }

    /**
     * The start of the interval that holds date: floor(10:42:17, Minute) is 10:42:00.
     */
    public Date floor(Date date, TimeInterval interval)
    {
        int field = interval == TimeInterval.Week ? Calendar.DAY_OF_MONTH : interval.getCalendarField();
        calendar.setTime(date);
        for (int i = 0; i < floorFields.length && floorFields[i] != field; i++) {
            calendar.set(floorFields[i], calendar.getActualMinimum(floorFields[i]));
        }
        if (interval == TimeInterval.Week) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        }
        return calendar.getTime();
    }
}
