/*
 * Checks, through a reopened database, that an appointment book stores appointments and tasks with
 * their goals, periods, durations, end dates, calendar classes and modification times. It also
 * checks that occurrences come back in start order without their recurrence exceptions, how
 * monthly and yearly repeats treat days that some months lack, and how recurrences are chosen by a
 * date range and a goal subtree, with the scheduled hours summed over that subtree.
 */
package agenda.model.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import agenda.model.DatabaseTestCase;

import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class AppointmentBookTest extends DatabaseTestCase
{
    /**
     * A calendar class other than the default one.
     */
    public static class OtherCalendar extends GregorianCalendar
    {
    }

    /**
     * A later recurrence with the same title replaces an earlier one in the map, so callers keep
     * titles distinct when they compare key sets or sizes.
     */
    private static Map byTitle(Collection recurrences)
    {
        Map map = new HashMap();
        for (Iterator iter = recurrences.iterator(); iter.hasNext();) {
            Recurrence recurrence = (Recurrence) iter.next();
            map.put(recurrence.getTitle(), recurrence);
        }
        return map;
    }

    @Test
    public void storesAppointmentsAndTasksWithTheirRecurrences() throws Exception
    {
        AppointmentBook book = newBook("ann");
        Goal work = new Goal(ec, book.getRootGoal(), "Work");
        Date start = date(2027, 0, 4, 10, 0);
        Date end = date(2027, 5, 28, 10, 0);
        // The modification time is set before saving, so the check after reopening shows it
        // survives the round trip.
        book.createAppointment(start, new Duration(0, 30, 0), "Dentist", null).setModified(date(2026, 11, 1, 8, 0));
        // Passes null as the end date, unlike Standup below, which ends on a set date that is read
        // back as its last occurrence.
        book.createAppointment(start, null, new TimePeriod(TimeInterval.Day, 2), new Duration(1, 0, 0), "Run", work);
        book.createAppointment(start, end, new TimePeriod(TimeInterval.Week, 1), new Duration(0, 15, 0), "Standup", work);
        // Only Review's appointment gets a calendar class other than the default, and it is
        // checked after reopening.
        book.createAppointment(start, null, new TimePeriod(TimeInterval.Month, 1), new Duration(2, 0, 0), "Review", null)
            .setCalendarClass(OtherCalendar.class);
        // A zero duration and the same title as its goal, Work.
        book.createAppointment(start, null, new TimePeriod(TimeInterval.Year, 1), new Duration(0, 0, 0), "Work", work);
        // A task has no start; after reopening, its first occurrence is null and its duration
        // zero.
        book.createTask("Taxes", work);
        ec.saveAllChanges();

        // The only stored book, read through a new context, so every value checked below comes
        // from the database.
        AppointmentBook stored = (AppointmentBook) reopen().fetchAll(AppointmentBook.class).get(0);
        // The root goal is made along with the book and is stored with this fixed title.
        assertEquals("My Goals", stored.getRootGoal().getTitle());
        Goal storedWork = (Goal) stored.getRootGoal().getChildren().get(0);
        assertEquals("Work", storedWork.getTitle());
        // Null bounds select recurrences at any date, the dateless task included, which gives all
        // six titles.
        Map recurrences = byTitle(stored.getRecurrencesBetween(null, null));
        assertEquals(6, recurrences.size());

        Recurrence dentist = (Recurrence) recurrences.get("Dentist");
        assertEquals(start, dentist.getFirstOccurrence());
        // A one-off appointment stores TimePeriod.None as its period.
        assertEquals(TimePeriod.None, dentist.getPeriod());
        assertEquals(new Duration(0, 30, 0), dentist.getDuration());
        assertNull(dentist.getAppointment().getGoal());
        assertEquals(date(2026, 11, 1, 8, 0), dentist.getAppointment().getModified());
        assertEquals(new TimePeriod(TimeInterval.Day, 2), ((Recurrence) recurrences.get("Run")).getPeriod());
        Recurrence standup = (Recurrence) recurrences.get("Standup");
        assertEquals(new TimePeriod(TimeInterval.Week, 1), standup.getPeriod());
        assertEquals(end, standup.getLastOccurrence());
        assertEquals(storedWork, standup.getAppointment().getGoal());
        Recurrence review = (Recurrence) recurrences.get("Review");
        assertEquals(new Duration(2, 0, 0), review.getDuration());
        assertEquals(OtherCalendar.class, review.getAppointment().getCalendarClass());
        // The yearly appointment's title was its goal's, so it is shown through the goal.
        assertEquals(TimeInterval.Year, ((Recurrence) recurrences.get("Work")).getPeriod().getInterval());
        Recurrence taxes = (Recurrence) recurrences.get("Taxes");
        assertNull(taxes.getFirstOccurrence());
        assertEquals(new Duration(0), taxes.getDuration());
        // The task's appointment refers back to the reopened book.
        assertEquals(stored, taxes.getAppointment().getBook());
    }

    @Test
    public void listsOccurrencesInOrderWithoutExceptions() throws Exception
    {
        AppointmentBook book = newBook("ann");
        Appointment weekly = book.createAppointment(date(2027, 0, 4, 9, 0), null,
            new TimePeriod(TimeInterval.Week, 1), new Duration(1, 0, 0), "Standup", null);
        book.createAppointment(date(2027, 0, 12, 8, 0), new Duration(0, 30, 0), "Dentist", null);
        // Drops only the third weekly occurrence, on day 18; the one on day 25 still follows.
        weekly.getFirstRecurrence().addRecurrenceException(date(2027, 0, 18, 9, 0));
        ec.saveAllChanges();

        // The one-off on day 12 sits between the weekly starts on days 11 and 25, so the list is
        // sorted by start across appointments.
        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 4, 9, 0), date(2027, 0, 11, 9, 0),
            date(2027, 0, 12, 8, 0), date(2027, 0, 25, 9, 0) }),
            starts(book.getOccurrencesBetween(date(2027, 0, 1, 0, 0), date(2027, 0, 31, 0, 0))));
    }

    @Test
    public void monthliesSkipShortMonthsAndYearliesFallBackToTheMonthsLastDay() throws Exception
    {
        AppointmentBook book = newBook("ann");
        // Rent starts on the 31st. Months without a 31st are skipped rather than moved, so in the
        // first five months it falls only in months 0, 2 and 4.
        book.createAppointment(date(2027, 0, 31, 9, 0), null, new TimePeriod(TimeInterval.Month, 1),
            new Duration(1, 0, 0), "Rent", null);
        AppointmentBook birthdays = newBook("bob");
        // Birthday starts on the leap day of a leap year; in the next two years it falls back to
        // the 28th of the same month.
        birthdays.createAppointment(date(2028, 1, 29, 9, 0), null, new TimePeriod(TimeInterval.Year, 1),
            new Duration(1, 0, 0), "Birthday", null);
        ec.saveAllChanges();

        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 31, 9, 0), date(2027, 2, 31, 9, 0),
            date(2027, 4, 31, 9, 0) }),
            starts(book.getOccurrencesBetween(date(2027, 0, 1, 0, 0), date(2027, 5, 1, 0, 0))));
        assertEquals(Arrays.asList(new Date[] { date(2028, 1, 29, 9, 0), date(2029, 1, 28, 9, 0),
            date(2030, 1, 28, 9, 0) }),
            starts(birthdays.getOccurrencesBetween(date(2028, 1, 1, 0, 0), date(2030, 2, 1, 0, 0))));
    }

    @Test
    public void selectsRecurrencesByDateRangeAndGoalTree() throws Exception
    {
        AppointmentBook book = newBook("ann");
        Goal work = new Goal(ec, book.getRootGoal(), "Work");
        Goal meetings = new Goal(ec, work, "Meetings");
        Date from = date(2027, 0, 10, 0, 0);
        Date to = date(2027, 0, 20, 0, 0);
        // Weekly starts before the range and ends inside it, on day 15, and its goal Meetings is a
        // child of Work, so both the range and the subtree must be matched through it.
        book.createAppointment(date(2027, 0, 1, 9, 0), date(2027, 0, 15, 9, 0),
            new TimePeriod(TimeInterval.Week, 1), new Duration(1, 0, 0), "Weekly", meetings);
        book.createAppointment(date(2027, 0, 12, 9, 0), new Duration(1, 0, 0), "Inside", work);
        // Starts exactly at the range end and is not selected, so the end bound is exclusive.
        book.createAppointment(to, new Duration(1, 0, 0), "On the end date", work);
        // Before, and Ended on the next line, lie wholly before the range; Other goal is inside
        // the range but has no goal.
        book.createAppointment(date(2027, 0, 5, 9, 0), new Duration(1, 0, 0), "Before", work);
        book.createAppointment(date(2027, 0, 1, 9, 0), date(2027, 0, 8, 9, 0),
            new TimePeriod(TimeInterval.Day, 1), new Duration(1, 0, 0), "Ended", work);
        book.createAppointment(date(2027, 0, 13, 9, 0), new Duration(1, 0, 0), "Other goal", null);
        book.createTask("Task", work);
        ec.saveAllChanges();

        // Only Weekly and Inside match both the range and the Work subtree; the dateless task is
        // not returned here.
        assertEquals(new HashSet(Arrays.asList(new String[] { "Weekly", "Inside" })),
            byTitle(book.getRecurrencesBetween(from, to, work)).keySet());
        // Tasks are selected by goal alone, and Meetings' subtree holds none.
        assertEquals(byTitle(book.getTaskRecurrences(work)).keySet(), Collections.singleton("Task"));
        assertEquals(0, book.getTaskRecurrences(meetings).size());
        // In January: Weekly 3 times, Inside, On the end date, Before, and Ended 8 days, an hour each.
        assertEquals(14 * 3600,
            book.getTimeScheduled(date(2027, 0, 1, 0, 0), date(2027, 1, 1, 0, 0), work).getTotalSeconds());
    }
}
