/*
 * Checks that a Bookshelf filled from a reopened editing context sees every stored book, merges
 * the occurrences of all its books by start time, and tells its listeners of a new appointment
 * only once the context that holds it commits.
 */
package agenda.model;

import static org.junit.Assert.assertEquals;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;

import cc.thingamajig.ojb.ODMGEditingContext;
import cc.thingamajig.util.calendar.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class BookshelfTest extends DatabaseTestCase
{
    @Test
    public void mergesTheOccurrencesOfAllStoredBooksInOrder() throws Exception
    {
        AppointmentBook ann = newBook("ann");
        AppointmentBook bob = newBook("bob");
        // The starts alternate between the two books, day 5 and day 7 in one and day 6 in the
        // other, so the expected order shows a merge by start rather than one book's list after
        // the other's.
        ann.createAppointment(date(2027, 0, 5, 9, 0), new Duration(1, 0, 0), "Dentist", null);
        ann.createAppointment(date(2027, 0, 7, 9, 0), new Duration(1, 0, 0), "Barber", null);
        bob.createAppointment(date(2027, 0, 6, 9, 0), new Duration(1, 0, 0), "Lunch", null);
        ec.saveAllChanges();

        Bookshelf shelf = new Bookshelf();
        // The shelf reads a freshly reopened context, so it sees only what the commit above
        // stored.
        shelf.add(reopen());
        assertEquals(2, shelf.getCount());
        assertEquals(Arrays.asList(new Date[] { date(2027, 0, 5, 9, 0), date(2027, 0, 6, 9, 0), date(2027, 0, 7, 9, 0) }),
            starts(shelf.getOccurrencesBetween(date(2027, 0, 1, 0, 0), date(2027, 1, 1, 0, 0))));
    }

    @Test
    public void listenersHearOfANewAppointmentOnceItIsCommitted() throws Exception
    {
        newBook("ann");
        ec.saveAllChanges();
        ODMGEditingContext context = reopen();
        Bookshelf shelf = new Bookshelf();
        shelf.add(context);
        // Final so the lambda can capture it; it collects each event's appointment in the order
        // heard.
        final List heard = new ArrayList();
        shelf.addAppointmentBookListener(event -> heard.add(event.getAppointment()));

        Appointment appointment = shelf.getDefaultBook().createAppointment(date(2027, 0, 5, 9, 0),
            new Duration(1, 0, 0), "Dentist", null);
        // Nothing is heard yet, because the new appointment is still an uncommitted change in the
        // context.
        assertEquals(0, heard.size());
        context.saveAllChanges();
        assertEquals(Collections.singletonList(appointment), heard);
    }
}
