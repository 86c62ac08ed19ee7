/*
 * Stand-in for Duration of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

/**
 * A length of time, kept in whole seconds.
 */
public class Duration implements Cloneable, Comparable
{
    private int totalSeconds;

    public Duration()
    {
    }

    public Duration(int totalSeconds)
    {
        this.totalSeconds = totalSeconds;
    }

    public Duration(int hours, int minutes, int seconds)
    {
        this(hours * 3600 + minutes * 60 + seconds);
    }

    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public int compareTo(Object other)
    {
        return Integer.compare(totalSeconds, ((Duration) other).totalSeconds);
    }

    public boolean equals(Object other)
    {
        return other instanceof Duration && ((Duration) other).totalSeconds == totalSeconds;
    }

    public int getTotalSeconds()
    {
        return totalSeconds;
    }

    public int hashCode()
    {
        return totalSeconds;
    }

    /**
     * Replaces the whole hours and keeps the minutes and seconds.
     */
    public void setHours(int hours)
    {
        totalSeconds = hours * 3600 + totalSeconds % 3600;
    }

    public void setTotalSeconds(int totalSeconds)
    {
        this.totalSeconds = totalSeconds;
    }
}
