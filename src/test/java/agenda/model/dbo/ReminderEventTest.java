/*
 * Checks the reminder events that a goal's reminder period gives the recurrences of its
 * appointments. It covers whose events they are, when they fire, which are due, how they advance
 * past an occurrence, and how they follow a moved recurrence or reminder. Start times are taken
 * relative to the real clock and floored to the minute. This lets a test set up events that are
 * due now, alongside ones that are not yet due.
 */
package agenda.model.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import agenda.model.DatabaseTestCase;

import cc.thingamajig.util.calendar.DateCalculator;
import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ReminderEventTest extends DatabaseTestCase
{
    /**
     * Reminders fire this long before their event, which is the gap quarterHourBefore computes.
     */
    private static final TimePeriod quarterHour = new TimePeriod(TimeInterval.Minute, 15);

    /**
     * @return now moved by that many minutes, to the whole minute.
     */
    private static Date minutesFromNow(int minutes)
    {
        // Flooring drops the seconds, so dates built within the same minute compare equal.
        DateCalculator calculator = new DateCalculator(Calendar.getInstance());
        return calculator.floor(calculator.add(new Date(), TimeInterval.Minute, minutes), TimeInterval.Minute);
    }

    /**
     * An appointment of a goal with a 15-minute reminder period, saved with its reminder event.
     */
    private Recurrence remindedAppointment(AppointmentBook book, Date start, TimePeriod period)
    {
        // The goal and appointment are saved first. The reminder period is set on the saved goal
        // afterwards and saved in turn.
        Goal goal = new Goal(ec, book.getRootGoal(), "Reminded");
        Appointment appointment = book.createAppointment(start, null, period, new Duration(1, 0, 0), "Call", goal);
        ec.saveAllChanges();
        goal.setReminderPeriod(quarterHour);
        ec.saveAllChanges();
        return appointment.getFirstRecurrence();
    }

    private static Date quarterHourBefore(Date date)
    {
        // Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
        return new Date(date.getTime() - 15 * 60 * 1000);
    }

    private static ReminderEvent event(Recurrence recurrence)
    {
        // Asserts exactly one event, so a reminder that made events for more than one user fails
        // here.
        List events = recurrence.getReminder().getReminderEvents();
        assertEquals(1, events.size());
        return (ReminderEvent) events.get(0);
    }

    @Test
    public void aGoalsReminderPeriodGivesEachRecurrenceAnEventForTheBooksUser() throws Exception
    {
        AppointmentBook book = newBook("ann");
        // A daily series starting one day from now. A second book is made afterwards so that
        // another user exists, yet the event still belongs only to the first book's user.
        Date start = minutesFromNow(24 * 60);
        remindedAppointment(book, start, new TimePeriod(TimeInterval.Day, 1));
        newBook("bob");
        ec.saveAllChanges();

        AppointmentBook stored = (AppointmentBook) reopen().fetchAll(AppointmentBook.class).get(0);
        Recurrence recurrence = (Recurrence) stored.getRecurrencesBetween(null, null).get(0);
        assertTrue(recurrence.getReminder() instanceof WindowReminder);
        ReminderEvent event = event(recurrence);
        assertEquals(stored.getUser(), event.getUser());
        assertEquals(start, event.getEventTime());
        assertEquals(quarterHourBefore(start), event.getReminderTime());
    }

    @Test
    public void dueEventsAreThoseOfTheUserWhoseReminderTimeIsPast() throws Exception
    {
        AppointmentBook ann = newBook("ann");
        AppointmentBook bob = newBook("bob");
        // Three events of the first book and one of the second. The first and the second book's
        // event get a reminder time a minute ago. The disabled one gets one too but is switched
        // off. The later one keeps its own reminder, at 120 - 15 = 105 minutes from now.
        ReminderEvent due = event(remindedAppointment(ann, minutesFromNow(60), TimePeriod.None));
        Date laterStart = minutesFromNow(120);
        ReminderEvent later = event(remindedAppointment(ann, laterStart, TimePeriod.None));
        ReminderEvent disabled = event(remindedAppointment(ann, minutesFromNow(180), TimePeriod.None));
        ReminderEvent bobs = event(remindedAppointment(bob, minutesFromNow(60), TimePeriod.None));
        due.setReminderTime(minutesFromNow(-1));
        disabled.setReminderTime(minutesFromNow(-1));
        disabled.setEnabled(false);
        bobs.setReminderTime(minutesFromNow(-1));
        ec.saveAllChanges();

        // Each user's due list holds only that user's own enabled event whose reminder time has
        // passed.
        assertEquals(Collections.singletonList(due), ReminderEvent.getDueReminderEvents(ann.getUser()));
        assertEquals(Collections.singletonList(bobs), ReminderEvent.getDueReminderEvents(bob.getUser()));
        assertEquals(quarterHourBefore(laterStart), later.getReminderTime());
    }

    @Test
    public void advancingMovesARepeatingEventOnAndClearsAPastOneTimeEvent() throws Exception
    {
        AppointmentBook book = newBook("ann");
        // The daily series starts 24 hours before next, so its first occurrence is in the past.
        // Advancing moves the event on to the next occurrence, an hour from now, and the reminder
        // to 60 - 15 = 45 minutes from now.
        Date next = minutesFromNow(60);
        Recurrence daily = remindedAppointment(book, new Date(next.getTime() - 24 * 3600 * 1000),
            new TimePeriod(TimeInterval.Day, 1));
        ReminderEvent repeating = event(daily);
        repeating.setEventTime(daily.getFirstOccurrence());
        repeating.advanceReminderTime();
        assertEquals(next, repeating.getEventTime());
        assertEquals(quarterHourBefore(next), repeating.getReminderTime());

        Recurrence once = remindedAppointment(book, minutesFromNow(60), TimePeriod.None);
        ReminderEvent oneTime = event(once);
        // With its only occurrence an hour in the past, the one-time event has nothing to advance
        // to, so both of its times become null.
        once.setFirstOccurrence(minutesFromNow(-60));
        oneTime.advanceReminderTime();
        assertNull(oneTime.getEventTime());
        assertNull(oneTime.getReminderTime());
    }

    @Test
    public void aNewReminderFollowsItsRecurrenceAndLeavesTheOneItIsMovedFrom() throws Exception
    {
        AppointmentBook book = newBook("ann");
        // Moving a recurrence's first occurrence moves the time of its event along with it.
        Recurrence first = remindedAppointment(book, minutesFromNow(60), TimePeriod.None);
        Date later = minutesFromNow(120);
        first.setFirstOccurrence(later);
        assertEquals(later, event(first).getEventTime());

        Recurrence second = remindedAppointment(book, minutesFromNow(180), TimePeriod.None);
        // Once the reminder belongs to the second recurrence and its time is snoozed, moving the
        // first recurrence again leaves that event untouched.
        Reminder moved = first.getReminder();
        moved.setRecurrence(second);
        ReminderEvent event = (ReminderEvent) moved.getReminderEvents().get(0);
        Date snoozed = minutesFromNow(170);
        event.setReminderTime(snoozed);
        first.setFirstOccurrence(minutesFromNow(90));
        assertEquals(snoozed, event.getReminderTime());
    }
}
