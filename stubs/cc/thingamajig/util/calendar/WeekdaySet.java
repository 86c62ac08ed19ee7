/*
 * Stand-in for WeekdaySet of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

import java.util.BitSet;

/**
 * A set of days of the week, one bit each.
 */
public class WeekdaySet extends BitSet
{
}
