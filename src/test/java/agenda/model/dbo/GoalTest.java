/*
 * Checks goal trees in a stored appointment book. A subgoal given exactly its parent's color, note
 * and reminder period follows the parent after reopening, and a loaded subgoal's own changes reach
 * the parent's listeners once. Counts and scheduled time are summed over a subtree, a goal cannot
 * be moved under its own descendant, and deleting a goal either deletes its appointments or
 * unlinks them while they keep their titles.
 */
package agenda.model.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import agenda.model.DatabaseTestCase;

import cc.thingamajig.ojb.ODMGEditingContext;
import cc.thingamajig.util.calendar.DateRange;
import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class GoalTest extends DatabaseTestCase
{
    private AppointmentBook storedBook() throws Exception
    {
        // The single stored book, read through a new context each time it is called.
        return (AppointmentBook) reopen().fetchAll(AppointmentBook.class).get(0);
    }

    /**
     * Searches direct children only and returns the first title match, or null when there is none.
     */
    private static Goal child(Goal goal, String title)
    {
        for (Iterator iter = goal.getChildren().iterator(); iter.hasNext();) {
            Goal child = (Goal) iter.next();
            if (child.getTitle().equals(title)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void subgoalsInheritColorNoteAndReminderPeriodAndStoreTheParentsValuesAsNull() throws Exception
    {
        Goal work = new Goal(ec, newBook("ann").getRootGoal(), "Work");
        Goal meetings = new Goal(ec, work, "Meetings");
        // Before any color is set, a new subgoal reports the default goal color.
        assertEquals(Goal.getDefaultColor(), meetings.getColor());
        TimePeriod quarterHour = new TimePeriod(TimeInterval.Minute, 15);
        work.setColor(new Color(Display.getCurrent(), 0, 0, 255));
        work.setNote("Office");
        work.setReminderPeriod(quarterHour);
        // Meetings gets exactly Work's values, so after reopening it follows Work, as the changes
        // below show.
        meetings.setColor(new Color(Display.getCurrent(), 0, 0, 255));
        meetings.setNote("Office");
        meetings.setReminderPeriod(quarterHour);
        ec.saveAllChanges();

        Goal storedWork = child(storedBook().getRootGoal(), "Work");
        Goal storedMeetings = child(storedWork, "Meetings");
        assertEquals(new RGB(0, 0, 255), storedMeetings.getColor().getRGB());
        assertEquals("Office", storedMeetings.getNote());
        assertEquals(quarterHour, storedMeetings.getReminderPeriod());
        // Changing only the stored parent changes what the stored subgoal reports, so the values
        // are inherited rather than copied.
        storedWork.setColor(new Color(Display.getCurrent(), 255, 0, 0));
        storedWork.setNote("Home");
        storedWork.setReminderPeriod(TimePeriod.None);
        assertEquals(new RGB(255, 0, 0), storedMeetings.getColor().getRGB());
        assertEquals("Home", storedMeetings.getNote());
        assertEquals(TimePeriod.None, storedMeetings.getReminderPeriod());
    }

    @Test
    public void aLoadedSubgoalsOwnChangesReachItsParentsListenersOnce() throws Exception
    {
        Goal root = newBook("ann").getRootGoal();
        // Garden sits under Home; Work, a sibling of Home, serves below as a temporary parent.
        new Goal(ec, new Goal(ec, root, "Home"), "Garden");
        new Goal(ec, root, "Work");
        ec.saveAllChanges();

        root = storedBook().getRootGoal();
        Goal home = child(root, "Home");
        final List heard = new ArrayList();
        home.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                heard.add(event.getNewValue());
            }
        });
        Goal garden = child(home, "Garden");
        // Heard once on Home, as the first entry.
        garden.setTitle("Vegetable garden");
        // Moved back, it also relays Home's events, but not its own that come back through Home.
        garden.setParent(child(root, "Work"));
        // Fires a parent change whose new value is Home, the second entry; Home heard nothing of
        // the move to Work.
        garden.setParent(home);
        garden.setTitle("Kitchen garden");
        assertEquals(Arrays.asList(new Object[] { "Vegetable garden", home, "Kitchen garden" }), heard);
    }

    @Test
    public void countsAndSchedulesOverTheSubtree() throws Exception
    {
        AppointmentBook book = newBook("ann");
        Goal work = new Goal(ec, book.getRootGoal(), "Work");
        Goal meetings = new Goal(ec, work, "Meetings");
        new Goal(ec, meetings, "Reviews");
        new Goal(ec, book.getRootGoal(), "Home");
        book.createAppointment(date(2027, 0, 4, 9, 0), date(2027, 0, 25, 9, 0), new TimePeriod(TimeInterval.Week, 1),
            new Duration(0, 30, 0), "Standup", meetings);
        book.createAppointment(date(2027, 0, 6, 9, 0), new Duration(2, 0, 0), "Plan", work);
        book.createAppointment(date(2027, 1, 6, 9, 0), new Duration(2, 0, 0), "Later", work);
        ec.saveAllChanges();

        // Four goals below the root, Work, Meetings, Reviews and Home, counted through every
        // level.
        assertEquals(4, book.getRootGoal().getTotalChildCount());
        // Standup in Meetings plus Plan and Later under Work, counted whatever their dates.
        assertEquals(3, work.getTotalAppointmentCount());
        // In January Standup falls on days 4, 11, 18 and 25, since the end day counts, half an
        // hour each, plus Plan's two hours; Later falls in February: 4 × 1800 + 7200 = 14400
        // seconds.
        assertEquals(4 * 30 * 60 + 2 * 3600,
            work.getScheduledTime(new DateRange(date(2027, 0, 1, 0, 0), date(2027, 1, 1, 0, 0))).getTotalSeconds());
        // Moving Work under its own child must throw IllegalArgumentException and leave Work's
        // parent as it was, as checked below.
        try {
            work.setParent(meetings);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(book.getRootGoal(), work.getParent());
    }

    @Test
    public void deletingASubtreeDeletesItsAppointmentsOrUnlinksThemKeepingTheirTitles() throws Exception
    {
        AppointmentBook book = newBook("ann");
        Goal work = new Goal(ec, book.getRootGoal(), "Work");
        new Goal(ec, work, "Meetings");
        Goal home = new Goal(ec, book.getRootGoal(), "Home");
        // Two appointments have no title of their own and take one from their goal.
        book.createAppointment(date(2027, 0, 4, 9, 0), new Duration(1, 0, 0), null, child(work, "Meetings"));
        book.createAppointment(date(2027, 0, 5, 9, 0), new Duration(1, 0, 0), null, home);
        book.createAppointment(date(2027, 0, 6, 9, 0), new Duration(1, 0, 0), "Garden", home);
        ec.saveAllChanges();

        AppointmentBook stored = storedBook();
        // true deletes Work's subtree together with the untitled appointment in Meetings.
        child(stored.getRootGoal(), "Work").delete(true);
        // false keeps Home's two appointments but unlinks them; the untitled one keeps Home as its
        // title.
        child(stored.getRootGoal(), "Home").delete(false);
        stored.getEditingContext().saveAllChanges();

        stored = storedBook();
        assertEquals(0, stored.getRootGoal().getTotalChildCount());
        List recurrences = stored.getRecurrencesBetween(null, null);
        // Only Home's two appointments remain, both without a goal, in the order checked below.
        assertEquals(2, recurrences.size());
        for (Iterator iter = recurrences.iterator(); iter.hasNext();) {
            assertNull(((Recurrence) iter.next()).getAppointment().getGoal());
        }
        assertEquals("Home", ((Recurrence) recurrences.get(0)).getTitle());
        assertEquals("Garden", ((Recurrence) recurrences.get(1)).getTitle());
    }
}
