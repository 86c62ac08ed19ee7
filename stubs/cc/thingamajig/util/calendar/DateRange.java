/*
 * Stand-in for DateRange of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

import java.util.Date;

public class DateRange
{
    private Date startDate;
    private Date endDate;

    public DateRange(Date startDate, Date endDate)
    {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public Date getStartDate()
    {
        return startDate;
    }
}
