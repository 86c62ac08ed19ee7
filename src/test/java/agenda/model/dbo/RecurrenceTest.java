/*
 * Exercises the recurrence of an appointment that repeats weekly: excepting occurrences, splitting
 * a series, shifting its dates, refusing to collect an open-ended series, and deletion. Most tests
 * build a series with weekly(), change it, call saveAllChanges, and then fetch it again with
 * storedRecurrence() before asserting. The asserts therefore check what was stored and read back,
 * not the objects that were changed in memory.
 */
package agenda.model.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agenda.model.DatabaseTestCase;
import agenda.model.OccurrenceIterator;

import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class RecurrenceTest extends DatabaseTestCase
{
    /**
     * Keeps the exception dates in the order getExceptions yields them, so they can be compared
     * with a plain list.
     */
    private static List exceptionDates(Recurrence recurrence)
    {
        List dates = new ArrayList();
        for (Iterator iter = recurrence.getExceptions().iterator(); iter.hasNext();) {
            dates.add(((RecurrenceException) iter.next()).getExceptionDate());
        }
        return dates;
    }

    /**
     * One-hour occurrences every week from first to last, returned as the appointment's first
     * recurrence; a null last gives a series with no end, as the later tests use.
     */
    private Recurrence weekly(AppointmentBook book, Date first, Date last)
    {
        return book.createAppointment(first, last, new TimePeriod(TimeInterval.Week, 1), new Duration(1, 0, 0),
            "Standup", null).getFirstRecurrence();
    }

    /**
     * Takes the first recurrence of the first book read back; the tests that call this make one
     * book with one appointment.
     */
    private Recurrence storedRecurrence() throws Exception
    {
        AppointmentBook book = (AppointmentBook) reopen().fetchAll(AppointmentBook.class).get(0);
        return (Recurrence) book.getRecurrencesBetween(null, null).get(0);
    }

    @Test
    public void exceptsInnerOccurrencesAndMovesTheEnds() throws Exception
    {
        // Five weekly occurrences. Excepting the third, an inner one, stores an exception.
        // Excepting the first and the last stores none: the first occurrence moves on a week and
        // the last moves back a week, as the asserts below expect.
        Recurrence recurrence = weekly(newBook("ann"), date(2027, 0, 4, 9, 0), date(2027, 1, 1, 9, 0));
        recurrence.addRecurrenceException(date(2027, 0, 18, 9, 0));
        recurrence.addRecurrenceException(date(2027, 0, 4, 9, 0));
        recurrence.addRecurrenceException(date(2027, 1, 1, 9, 0));
        ec.saveAllChanges();

        Recurrence stored = storedRecurrence();
        assertEquals(date(2027, 0, 11, 9, 0), stored.getFirstOccurrence());
        assertEquals(date(2027, 0, 25, 9, 0), stored.getLastOccurrence());
        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 18, 9, 0) }), exceptionDates(stored));
        // With null bounds, only the second and fourth occurrences are yielded; the excepted third
        // is skipped.
        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 11, 9, 0), date(2027, 0, 25, 9, 0) }),
            starts(stored.getOccurrences(null, null)));
    }

    @Test
    public void exceptingTheOnlyOccurrenceDeletesTheRecurrenceAndOneTimeOnesRefuse() throws Exception
    {
        AppointmentBook book = newBook("ann");
        // First and last are equal, so the series has exactly one occurrence; excepting it deletes
        // the recurrence and drops it from the book's list.
        Recurrence recurrence = weekly(book, date(2027, 0, 4, 9, 0), date(2027, 0, 4, 9, 0));
        recurrence.addRecurrenceException(date(2027, 0, 4, 9, 0));
        ec.saveAllChanges();
        assertTrue(recurrence.isDeleted());
        assertEquals(0, book.getRecurrencesBetween(null, null).size());

        // An appointment made with no period or end has a one-time recurrence, and excepting its
        // only occurrence throws IllegalStateException instead of deleting it.
        try {
            book.createAppointment(date(2027, 0, 4, 9, 0), new Duration(1, 0, 0), "Once", null).getFirstRecurrence()
                .addRecurrenceException(date(2027, 0, 4, 9, 0));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void splitsAtAnOccurrenceTakingTheLaterExceptions() throws Exception
    {
        // Seven weekly occurrences, with the second and sixth excepted. Splitting at the fourth
        // ends this series at the third and starts the returned one at the fourth. Each exception
        // goes with the half its date falls in.
        Recurrence recurrence = weekly(newBook("ann"), date(2027, 0, 4, 9, 0), date(2027, 1, 15, 9, 0));
        recurrence.addRecurrenceException(date(2027, 0, 11, 9, 0));
        recurrence.addRecurrenceException(date(2027, 1, 8, 9, 0));
        ec.saveAllChanges();

        Recurrence stored = storedRecurrence();
        Recurrence later = stored.splitRecurrence(date(2027, 0, 25, 9, 0));
        stored.getEditingContext().saveAllChanges();

        // Reading back once more checks that both halves were stored on the same appointment, with
        // the returned one second in its list.
        List recurrences = storedRecurrence().getAppointment().getRecurrences();
        assertEquals(2, recurrences.size());
        Recurrence first = (Recurrence) recurrences.get(0);
        Recurrence second = (Recurrence) recurrences.get(1);
        assertEquals(later.getId(), second.getId());
        assertEquals(date(2027, 0, 18, 9, 0), first.getLastOccurrence());
        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 11, 9, 0) }), exceptionDates(first));
        assertEquals(date(2027, 0, 25, 9, 0), second.getFirstOccurrence());
        assertEquals(date(2027, 1, 15, 9, 0), second.getLastOccurrence());
        assertEquals(Arrays.asList(new Date[] { date(2027, 1, 8, 9, 0) }), exceptionDates(second));
    }

    @Test
    public void splitsBetweenOccurrencesAndNotAtTheFirst() throws Exception
    {
        AppointmentBook book = newBook("ann");
        // Five weekly occurrences; splitting at the very first one changes nothing and returns the
        // same recurrence.
        Recurrence mow = weekly(book, date(2027, 4, 1, 10, 0), date(2027, 4, 29, 10, 0));
        // Every other day, so occurrences fall on the odd days of the month. Midday on the 14th
        // lies between two of them. The earlier series therefore ends at the 13th, and the new one
        // starts at the 15th and keeps the old end.
        Recurrence water = book.createAppointment(date(2027, 2, 1, 7, 0), date(2027, 2, 31, 7, 0),
            new TimePeriod(TimeInterval.Day, 2), new Duration(1, 0, 0), "Water plants", null).getFirstRecurrence();
        ec.saveAllChanges();

        assertSame(mow, mow.splitRecurrence(date(2027, 4, 1, 10, 0)));
        assertEquals(date(2027, 4, 29, 10, 0), mow.getLastOccurrence());
        Recurrence later = water.splitRecurrence(date(2027, 2, 14, 12, 0));
        assertEquals(date(2027, 2, 13, 7, 0), water.getLastOccurrence());
        assertEquals(date(2027, 2, 15, 7, 0), later.getFirstOccurrence());
        assertEquals(date(2027, 2, 31, 7, 0), later.getLastOccurrence());
    }

    @Test
    public void alteringTheDatesShiftsTheRangeAndTheExceptions() throws Exception
    {
        Recurrence recurrence = weekly(newBook("ann"), date(2027, 0, 4, 9, 0), date(2027, 1, 1, 9, 0));
        recurrence.addRecurrenceException(date(2027, 0, 18, 9, 0));
        // Moving the first occurrence one day and ninety minutes later shifts the last occurrence
        // and the exception by the same amount: each moves a day later and to half past ten.
        recurrence.getAppointment().alterRecurrenceDates(date(2027, 0, 4, 9, 0), date(2027, 0, 5, 10, 30));
        ec.saveAllChanges();

        Recurrence stored = storedRecurrence();
        assertEquals(date(2027, 0, 5, 10, 30), stored.getFirstOccurrence());
        assertEquals(date(2027, 1, 2, 10, 30), stored.getLastOccurrence());
        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 19, 10, 30) }), exceptionDates(stored));

        // Moved past the exception, then back before it: the exception moves along each time.
        recurrence.getAppointment().alterRecurrenceDates(date(2027, 0, 5, 10, 30), date(2027, 0, 26, 10, 30));
        ec.saveAllChanges();
        // That shift was three weeks, so the exception lands three weeks later; the next shift of
        // three weeks back returns it to the earlier date.
        assertEquals(Arrays.asList(new Date[] { date(2027, 1, 9, 10, 30) }), exceptionDates(storedRecurrence()));
        recurrence.getAppointment().alterRecurrenceDates(date(2027, 0, 26, 10, 30), date(2027, 0, 5, 10, 30));
        ec.saveAllChanges();
        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 19, 10, 30) }), exceptionDates(storedRecurrence()));
    }

    /**
     * The timeout fails the test rather than letting it hang, should the iterator try to walk an
     * endless series.
     */
    @Test(timeout = 10000)
    public void collectingTheOccurrencesOfAnOpenEndedIteratorIsRefused() throws Exception
    {
        OccurrenceIterator iterator = new OccurrenceIterator(weekly(newBook("ann"), date(2027, 0, 4, 9, 0), null));
        try {
            iterator.getOccurrences();
            fail("an open-ended iterator has no end to collect occurrences up to");
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void deletingAnAppointmentMarksItAndItsRecurrences() throws Exception
    {
        AppointmentBook book = newBook("ann");
        Recurrence recurrence = weekly(book, date(2027, 0, 4, 9, 0), null);
        Appointment appointment = recurrence.getAppointment();
        ec.saveAllChanges();
        // The appointment is deleted after being saved. The recurrence is then marked deleted too,
        // and neither the book's recurrences nor its occurrences over the first month still
        // include it.
        appointment.delete();
        ec.saveAllChanges();

        assertTrue(appointment.isDeleted());
        assertTrue(recurrence.isDeleted());
        assertEquals(0, book.getRecurrencesBetween(null, null).size());
        assertEquals(0, book.getOccurrencesBetween(date(2027, 0, 1, 0, 0), date(2027, 1, 1, 0, 0)).size());
    }
}
