/*
 * Stand-in for WeekNumberSet of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.util.calendar;

import java.util.BitSet;

/**
 * A set of week numbers, one bit each.
 */
public class WeekNumberSet extends BitSet
{
}
