/*
 * Stand-in for YearDaySet of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

import java.util.BitSet;

/**
 * A set of days of the year, one bit each.
 */
public class YearDaySet extends BitSet
{
}
