/*
 * Stand-in for MonthSet of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

import java.util.BitSet;

/**
 * A set of months, one bit each.
 */
public class MonthSet extends BitSet
{
}
