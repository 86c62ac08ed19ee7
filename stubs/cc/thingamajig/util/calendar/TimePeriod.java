/*
 * Stand-in for TimePeriod of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

/**
 * An amount of a TimeInterval, such as 2 weeks.
 */
public class TimePeriod implements Cloneable
{
    public static final TimePeriod None = new TimePeriod(TimeInterval.None, 0);

    private TimeInterval interval;
    private int amount;

    public TimePeriod(TimeInterval interval, int amount)
    {
        this.interval = interval;
        this.amount = amount;
    }

    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public boolean equals(Object other)
    {
        return other instanceof TimePeriod && ((TimePeriod) other).interval == interval
            && ((TimePeriod) other).amount == amount;
    }

    public int getAmount()
    {
        return amount;
    }

    public TimeInterval getInterval()
    {
        return interval;
    }

    public int hashCode()
    {
        return interval.getValue() * 31 + amount;
    }
}
