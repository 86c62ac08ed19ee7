package agenda.model.dbo;

import agenda.model.IAppointmentOccurrence;
import agenda.model.Occurrence;
import agenda.model.OccurrenceIterator;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.ojb.EditingContextAdaptor;
import cc.thingamajig.ojb.EditingContextEvent;
import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.MonthDaySet;
import cc.thingamajig.util.calendar.MonthSet;
import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;
import cc.thingamajig.util.calendar.WeekNumberSet;
import cc.thingamajig.util.calendar.WeekdaySet;
import cc.thingamajig.util.calendar.YearDaySet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.graphics.Color;

/**
 * A stored scheduling rule of an Appointment. A non-repeating recurrence stands for its own single
 * occurrence. When title, note or color are null, their getters fall back to the appointment's
 * goal. Those getters and setters dereference getAppointment(), so they need an appointment to be
 * set.
 */
public final class Recurrence
        extends AgendaDatabaseObject
        implements IAppointmentOccurrence, Comparable
{
    private String setPosition;
    private String note;
    private Date firstOccurrence;
    private Date lastOccurrence;
    private WeekdaySet weekDays;
    private MonthSet months;
    private WeekNumberSet weekNumbers;
    private YearDaySet yearDays;
    private MonthDaySet monthDays;
    private TimePeriod period;
    private String title;
    private Color color;
    private Duration duration;
    private int appointmentId;
    Appointment appointment;
    private List exceptions;
    private List reminders;

    Recurrence()
    {
    }

    public Recurrence(EditingContext editingContext)
    {
        super(editingContext);
        // Defaults: a non-repeating rule whose first occurrence is the moment of construction and
        // has no last occurrence.
        duration = new Duration(1, 0, 0);
        firstOccurrence = new Date(System.currentTimeMillis());
        period = TimePeriod.None;
        exceptions = new ArrayList();
        reminders = new ArrayList();
    }

    public Recurrence(EditingContext editingContext, Appointment appointment)
    {
        this(editingContext);
        // Rejected here because setAppointment(null) would succeed silently and leave the
        // recurrence without an owner.
        if (appointment == null)
        {
            throw new NullPointerException();
        }
        setAppointment(appointment);
    }

    public Recurrence(EditingContext editingContext, Appointment appointment, String title, Duration duration, Date firstOccurrence, Date lastOccurrence, TimePeriod period)
    {
        this(editingContext, appointment);
        // Checked before clone() so a null duration fails with a clear message.
        validateDuration(duration);
        this.title = title;
        this.duration = (Duration) duration.clone();
        this.period = period;
        // Both dates are kept as given, not copied as the setters do, so the caller must not
        // change them afterwards.
        this.firstOccurrence = firstOccurrence;
        this.lastOccurrence = lastOccurrence;
    }

    /**
     * Excludes the occurrence at the given date.  At either end of the
     * recurrence the first or last occurrence is moved instead; if no
     * occurrence remains, the recurrence is deleted.
     *
     * @param date The date of the occurrence to exclude
     */
    public void addRecurrenceException(Date date)
    {
        // If the first occurrence is excluded, the next one becomes the first, and no exception
        // row is written. The last occurrence works the same way when it is bounded. Only a date
        // strictly inside the range gets a RecurrenceException. If nothing would remain, the
        // recurrence is deleted.
        if (!repeats())
        {
            throw new IllegalStateException("Non-repeating appointments cannot have exceptions");
        }

        OccurrenceIterator forwardIterator = new OccurrenceIterator(this, null, null, OccurrenceIterator.FORWARD);
        Date firstOccurrence = forwardIterator.hasNext()
                ? ((Occurrence) forwardIterator.next()).getStart()
                : null;
        // False when the rule yields no occurrence at all, which leads straight to deletion.
        boolean intersected = firstOccurrence != null;
        boolean addException = true;
        OccurrenceIterator backwardIterator = null;
        Date lastOccurrence = null;

        // An open-ended recurrence has no last occurrence to move, so lastOccurrence stays null
        // and the end check below never matches.
        if (intersected && getLastOccurrence() != null)
        {
            backwardIterator = new OccurrenceIterator(this, null, null, OccurrenceIterator.BACKWARD);
            lastOccurrence = backwardIterator.hasNext()
                    ? ((Occurrence) backwardIterator.next()).getStart()
                    : null;
        }

        // With a single occurrence, hasNext() is false here, so intersected drops and the
        // recurrence is deleted.
        if (intersected && date.equals(firstOccurrence))
        {
            intersected = forwardIterator.hasNext();
            if (intersected)
            {
                setFirstOccurrence(((Occurrence) forwardIterator.next()).getStart());
                addException = false;
            }
        }
        if (intersected && date.equals(lastOccurrence))
        {
            intersected = backwardIterator.hasNext();
            if (intersected)
            {
                setLastOccurrence(((Occurrence) backwardIterator.next()).getStart());
                addException = false;
            }
        }
        if (intersected)
        {
            if (addException)
            {
                // One listener is added per exception. It removes itself after the first commit,
                // so it runs once. getReminder() may create a reminder and save the context.
                addRecurrenceException(new RecurrenceException(getEditingContext(), date, this));
                // Reminders are updated only once the commit has finished
                getEditingContext().addEditingContextListener(
                       new EditingContextAdaptor()
                    {
                        public void transactionCommitted(EditingContextEvent editingContextEvent)
                        {
                            getReminder().updateReminderEvents();
                            getEditingContext().removeEditingContextListener(this);
                        }
                    });
            }
        }
        else
        {
            // No other occurrence left - delete the appt
            setAppointment(null);
            // Detaching first lets the appointment drop this recurrence from its list and hear the
            // change, since the forwarding listener uses the old value.
            delete();
        }
    }

    private void addRecurrenceException(RecurrenceException exception)
    {
        exception.insert();
        exception.setRecurrence(this);
    }

    private void addReminder(Reminder reminder)
    {
        reminder.insert();
        reminder.setRecurrence(this);
    }

    /**
     * Shifts the first and last occurrences and all exceptions by the
     * difference between the two dates.
     *
     * @param oldDate The original date
     * @param newDate The new date
     */
    public void alterRecurrenceDate(Date oldDate, Date newDate)
    {
        // Example: moving from 10:00 to 11:30 gives deltaTime 5,400,000 ms. The range and every
        // exception shift by 90 minutes.
        long deltaTime = newDate.getTime() - oldDate.getTime();
        // The exceptions move first, then the end the range grows at, so that the pruning in the
        // setters never finds a moved exception outside the range.
        Iterator iter = exceptions.iterator();
        RecurrenceException rexception;
        Date exceptionDate;
        while (iter.hasNext())
        {
            rexception = (RecurrenceException) iter.next();
            exceptionDate = rexception.getExceptionDate();
            rexception.setExceptionDate(new Date(exceptionDate.getTime() + deltaTime));
        }
        if (this.lastOccurrence != null && deltaTime > 0)
        {
            setLastOccurrence(new Date(getLastOccurrence().getTime() + deltaTime));
        }
        setFirstOccurrence(new Date(getFirstOccurrence().getTime() + deltaTime));
        // An open-ended recurrence stays open-ended.
        if (this.lastOccurrence != null && deltaTime < 0)
        {
            setLastOccurrence(new Date(getLastOccurrence().getTime() + deltaTime));
        }
    }

    /**
     * The copy starts unattached: no appointment, id 0, and no exceptions. Dates and day sets are
     * cloned, so edits to one object do not reach the other. Each reminder is cloned, inserted and
     * attached to the copy.
     */
    public Object clone()
    {
        Recurrence recurrence = (Recurrence) super.clone();
        recurrence.firstOccurrence = (this.firstOccurrence != null)
                ? (Date) this.firstOccurrence.clone()
                : null;
        recurrence.lastOccurrence = (this.lastOccurrence != null)
                ? (Date) this.lastOccurrence.clone()
                : null;
        recurrence.monthDays = (this.monthDays != null)
                ? (MonthDaySet) this.monthDays.clone()
                : null;
        recurrence.months = (this.months != null)
                ? (MonthSet) this.months.clone()
                : null;
        recurrence.weekDays = (this.weekDays != null)
                ? (WeekdaySet) this.weekDays.clone()
                : null;
        recurrence.weekNumbers = (this.weekNumbers != null)
                ? (WeekNumberSet) this.weekNumbers.clone()
                : null;
        recurrence.yearDays = (this.yearDays != null)
                ? (YearDaySet) this.yearDays.clone()
                : null;

        // Exceptions are not copied. splitRecurrence moves the relevant ones over itself.
        recurrence.exceptions = new ArrayList();
        recurrence.reminders = new ArrayList(reminders.size());
        for (Iterator iter = reminders.iterator(); iter.hasNext();)
        {
            Reminder reminder = (Reminder) iter.next();
            recurrence.addReminder((Reminder) reminder.clone());
        }
        // Cleared only now: the reminders' events are computed from the appointment and its goal.
        recurrence.appointment = null;
        recurrence.appointmentId = 0;

        return recurrence;
    }

    /**
     * Compares two IAppointmentOccurrences for order.  If one is earlier, it
     * is "less", i.e. before the other.  Otherwise, if the start dates are the
     * same, it checks durations; if one is shorter, it is less.  Distinct
     * objects are never reported as equivalent.
     *
     * @param o The IAppointmentOccurrence to compare with
     * @return A negative, zero or positive value
     */
    public int compareTo(Object o)
    {
        // o must be an IAppointmentOccurrence with a non-null start, otherwise a
        // ClassCastException or NullPointerException is thrown.
        if (o == this)
        {
            return 0;
        }

        IAppointmentOccurrence rhAppt = (IAppointmentOccurrence) o;
        long rhStart = rhAppt.getStart().getTime();
        long lhStart = getStart().getTime();

        if (lhStart < rhStart)
        {
            return -1;
        }
        if (lhStart > rhStart)
        {
            return 1;
        }

        // Same start: the shorter duration sorts first.
        int comparison = getDuration().compareTo(rhAppt.getDuration());
        if (comparison != 0)
        {
            return comparison;
        }

        // Never report equality, so that IAppointmentOccurrences having the same start time
        // and the same duration do not replace each other in a sorted set.
        return 1;
    }

    /**
     * Exceptions and reminders are deleted before the recurrence itself.
     */
    public void delete()
    {
        Iterator iter;
        iter = exceptions.iterator();
        while (iter.hasNext())
        {
            ((RecurrenceException) iter.next()).delete();
        }
        iter = reminders.iterator();
        while (iter.hasNext())
        {
            ((Reminder) iter.next()).delete();
        }
        super.delete();
    }

    /**
     * Deletes the exceptions lying outside the first and last occurrence.
     */
    public void deleteOutOfRangeExceptions()
    {
        // Bounds are inclusive: dates equal to the first or last occurrence are kept. A null first
        // occurrence removes every exception. A null last occurrence leaves the upper end open.
        RecurrenceException exception;
        Date date;
        for (Iterator i = getExceptions().iterator(); i.hasNext();)
        {
            exception = (RecurrenceException) i.next();
            date = exception.getExceptionDate();
            if (firstOccurrence == null || date.before(this.firstOccurrence) ||
                (lastOccurrence != null && date.after(this.lastOccurrence)))
            {
                exception.delete();
            }
        }
    }

    /**
     * Gets the appointment attribute of the Recurrence object
     *
     * @return The appointment value
     */
    public Appointment getAppointment()
    {
        return appointment;
    }

    protected int getAppointmentId()
    {
        return appointmentId;
    }

    /**
     * Gets the color attribute of the Recurrence object
     *
     * @return The color value
     */
    public Color getColor()
    {
        // A null color means "use the goal's color", or the default color when there is no goal.
        // setColor stores null whenever the two match.
        if (color != null)
        {
            return color;
        }
        else
        {
            Goal goal = getAppointment().getGoal();
            return (goal != null)
                    ? goal.getColor()
                    : Goal.getDefaultColor();
        }
    }

    /**
     * Gets the duration attribute of the Recurrence object
     *
     * @return The duration value
     */
    public Duration getDuration()
    {
        return duration;
    }

    /**
     * Gets the exceptions attribute of the Recurrence object
     *
     * @return The exceptions value
     */
    public List getExceptions()
    {
        return exceptions;
    }

    /**
     * Gets the firstOccurrence attribute of the Recurrence object
     *
     * @return The firstOccurrence value
     */
    public Date getFirstOccurrence()
    {
        return firstOccurrence;
    }

    /**
     * Gets the lastOccurrence attribute of the Recurrence object
     *
     * @return The lastOccurrence value
     */
    public Date getLastOccurrence()
    {
        return lastOccurrence;
    }

    /**
     * Gets the monthDays attribute of the Recurrence object
     *
     * @return The monthDays value
     */
    public MonthDaySet getMonthDays()
    {
        return monthDays;
    }

    /**
     * Gets the months attribute of the Recurrence object
     *
     * @return The months value
     */
    public MonthSet getMonths()
    {
        return months;
    }

    /**
     * Gets the note attribute of the Recurrence object
     *
     * @return The note value
     */
    public String getNote()
    {
        // Falls back to the goal's note, then to "". Never returns null.
        if (note != null)
        {
            return note;
        }
        else if (getAppointment().getGoal() != null)
        {
            return getAppointment().getGoal().getNote();
        }
        return "";
    }

    public SortedSet/*IAppointmentOccurrence*/ getOccurrences(Date after, Date before)
    {
        TreeSet occurrences = new TreeSet();
        getOccurrences(after, before, occurrences);
        return occurrences;
    }

    /**
     * A non-repeating recurrence is added as itself, whatever the after/before window. Repeating
     * ones add each generated Occurrence. The set orders entries through compareTo.
     */
    public void getOccurrences(Date after, Date before, SortedSet occurrences)
    {
        if (repeats())
        {
            OccurrenceIterator occurrenceIterator = new OccurrenceIterator(this, after, before);
            while (occurrenceIterator.hasNext())
            {
                occurrences.add(occurrenceIterator.next());
            }
        }
        else
        {
            occurrences.add(this);
        }
    }

    /**
     * Gets the period attribute of the Recurrence object
     *
     * @return The period value
     */
    public TimePeriod getPeriod()
    {
        return period;
    }

    /**
     * Gets the recurrence attribute of the Recurrence object
     *
     * @return The recurrence value
     */
    public Recurrence getRecurrence()
    {
        return this;
    }

    /**
     * Gets the reminder attribute of the Recurrence object
     *
     * @return The reminder value
     */
    public WindowReminder getReminder()
    {
        // Creates a WindowReminder on first use and calls saveAllChanges(), so this getter writes
        // to the editing context. The first reminder must be a WindowReminder, or the cast fails.
        if (!hasReminders())
        {
            addReminder(new WindowReminder(getEditingContext(), this));
            getEditingContext().saveAllChanges();
        }
        return (WindowReminder) reminders.get(0);
    }

    /**
     * Gets the reminders attribute of the Recurrence object
     *
     * @return The reminders value
     */
    public List getReminders()
    {
        return reminders;
    }

    public String getSetPosition()
    {
        return setPosition;
    }

    /**
     * Gets the start attribute of the Recurrence object
     *
     * @return The start value
     */
    public Date getStart()
    {
        // The start of the recurrence is its first occurrence. It is also the start used by
        // compareTo.
        return this.firstOccurrence;
    }

    /**
     * Gets the title attribute of the Recurrence object
     *
     * @return The title value
     */
    public String getTitle()
    {
        if (title != null)
        {
            return title;
        }
        else if (getAppointment().getGoal() != null)
        {
            return getAppointment().getGoal().getTitle();
        }
        return "";
    }

    /**
     * Gets the weekDays attribute of the Recurrence object
     *
     * @return The weekDays value
     */
    public WeekdaySet getWeekDays()
    {
        return weekDays;
    }

    /**
     * Gets the weekNumbers attribute of the Recurrence object
     *
     * @return The weekNumbers value
     */
    public WeekNumberSet getWeekNumbers()
    {
        return weekNumbers;
    }

    /**
     * Gets the yearDays attribute of the Recurrence object
     *
     * @return The yearDays value
     */
    public YearDaySet getYearDays()
    {
        return yearDays;
    }

    /**
     * Gets the hasReminders attribute of the Recurrence object
     *
     * @return The hasReminders value
     */
    public boolean hasReminders()
    {
        return reminders.size() > 0;
    }

    /**
     * Gets the hasTime attribute of the Recurrence object
     *
     * @return The hasTime value
     */
    public boolean hasTime()
    {
        // A zero-second duration counts as having no time of day.
        return getDuration().getTotalSeconds() > 0;
    }

    /**
     * Forwards property changes to the owning appointment.
     */
    protected void initPostDatabaseLoad()
    {
        super.initPostDatabaseLoad();
        // Every property change is passed on to the owning appointment.
        this.addPropertyChangeListener(
           new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                Appointment appointment = getAppointment();
                if (appointment == null && evt.getPropertyName().equals("appointment"))
                {
                    // Occurs if we have just been disconnected from the appointment.
                    appointment = (Appointment) evt.getOldValue();
                }

                if (appointment != null)
                {
                    appointment.recurrencePropertyChange(evt);
                }
            }
        });
    }

    /**
     * Gets the repeats attribute of the Recurrence object
     *
     * @return The repeats value
     */
    public boolean repeats()
    {
        // Requires a non-null period. The constructors always set one.
        return getPeriod().getInterval() != TimeInterval.None;
    }

    /**
     * Sets the appointment attribute of the Recurrence object
     *
     * @param appointment The new appointment value
     */
    public void setAppointment(Appointment appointment)
    {
        // Order matters: leave the old appointment's list, change the field and id inside one
        // update, join the new list without duplicates, then post the change with the old value so
        // listeners can still reach the previous owner.
        if (this.appointment != appointment)
        {
            if (isAutoRelationshipUpdateEnabled() && this.appointment != null)
            {
                this.appointment.getRecurrences().remove(this);
            }

            Appointment old = this.appointment;
            beginUpdate();
            this.appointment = appointment;
            // appointmentId mirrors the linked appointment, and is 0 when detached.
            setAppointmentId((appointment != null)
                    ? appointment.getId()
                    : 0);
            endUpdate();
            if (isAutoRelationshipUpdateEnabled() && this.appointment != null)
            {
                List list = this.appointment.getRecurrences();
                if (!list.contains(this))
                {
                    list.add(this);
                }
            }

            postPropertyChange("appointment", old, appointment);
        }
    }

    private void setAppointmentId(int id)
    {
        this.appointmentId = id;
    }

    /**
     * Sets the color attribute of the Recurrence object
     * <p/>
     * If the color passed in is the same as the one of the Goal, then the real "color"
     * field will be set to null as it is redundant.
     *
     * @param color The new color value
     */
    public void setColor(Color color)
    {
        // Normalizing a color equal to the goal's color to null makes the recurrence follow later
        // goal color changes.
        Goal goal = getAppointment().getGoal();
        Color goalColor = (goal != null)
                ? goal.getColor()
                : Goal.getDefaultColor();

        if (color != null && color.equals(goalColor))
        {
            color = null;
        }
        // Compared after normalization, so re-setting the goal color over a null field posts
        // nothing.
        if (this.color == color ||
            (this.color != null && this.color.equals(color)))
        {
            return;
        }

        Color old = this.color;
        beginUpdate();
        this.color = color;
        endUpdate();
        postPropertyChange("color", old, color);
    }

    /**
     * Sets the duration attribute of the Recurrence object
     *
     * @param duration The new duration value
     */
    public void setDuration(Duration duration)
    {
        // A null duration is rejected before the equality check. The value is stored without
        // copying, unlike in the full constructor.
        validateDuration(duration);
        if (this.duration == duration ||
            (this.duration != null && this.duration.equals(duration)))
        {
            return;
        }

        Duration old = this.duration;
        beginUpdate();
        this.duration = duration;
        endUpdate();
        postPropertyChange("duration", old, duration);
    }

    /**
     * Sets the exceptions attribute of the Recurrence object
     *
     * @param exceptions The new exceptions value
     */
    protected void setExceptions(List exceptions)
    {
        this.exceptions = exceptions;
    }

    /**
     * Sets the firstOccurrence attribute of the Recurrence object
     *
     * @param new_firstOccurrence The new firstOccurrence value
     */
    public void setFirstOccurrence(Date new_firstOccurrence)
    {
        if (this.firstOccurrence == new_firstOccurrence ||
            (this.firstOccurrence != null && this.firstOccurrence.equals(new_firstOccurrence)))
        {
            return;
        }

        Date old = this.firstOccurrence;
        beginUpdate();
        // Stores a copy. The posted event carries the caller's object.
        this.firstOccurrence = (new_firstOccurrence != null)
                ? (Date) new_firstOccurrence.clone()
                : null;
        endUpdate();
        postPropertyChange("firstOccurrence", old, new_firstOccurrence);
        // Exceptions now before the new first occurrence are deleted.
        deleteOutOfRangeExceptions();
    }

    /**
     * Sets the lastOccurrence attribute of the Recurrence object
     *
     * @param new_lastOccurrence The new lastOccurrence value
     */
    public void setLastOccurrence(Date new_lastOccurrence)
    {
        if (this.lastOccurrence == new_lastOccurrence ||
            (this.lastOccurrence != null && this.lastOccurrence.equals(new_lastOccurrence)))
        {
            return;
        }

        Date old = this.lastOccurrence;
        beginUpdate();
        // A non-null value needs firstOccurrence to be set, because it is compared against it.
        if (new_lastOccurrence == null)
        {
            this.lastOccurrence = null;
        }
        else if (firstOccurrence.after(new_lastOccurrence))
        {
            this.lastOccurrence = (Date) firstOccurrence.clone();
        }
        else
        {
            this.lastOccurrence = (Date) new_lastOccurrence.clone();
        }
        endUpdate();
        postPropertyChange("lastOccurrence", old, new_lastOccurrence);
        // Exceptions now after the new last occurrence are deleted.
        deleteOutOfRangeExceptions();
    }

    /**
     * Sets the monthDays attribute of the Recurrence object
     *
     * @param monthDays The new monthDays value
     */
    public void setMonthDays(MonthDaySet monthDays)
    {
        if (this.monthDays == monthDays ||
            (this.monthDays != null && this.monthDays.equals(monthDays)))
        {
            return;
        }
        MonthDaySet old = this.monthDays;
        beginUpdate();
        this.monthDays = monthDays;
        endUpdate();
        postPropertyChange("monthDays", old, monthDays);
    }

    /**
     * Sets the months attribute of the Recurrence object
     *
     * @param months The new months value
     */
    public void setMonths(MonthSet months)
    {
        if (this.months == months ||
            (this.months != null && this.months.equals(months)))
        {
            return;
        }
        MonthSet old = this.months;
        beginUpdate();
        this.months = months;
        endUpdate();
        postPropertyChange("months", old, months);
    }

    /**
     * Sets the note attribute of the Recurrence object
     * <p/>
     * The note passed in is compared to the Goal note first, and if the two
     * are equal the passed in note is redundant and therefore the real note
     * field is set to null.  This will cause the real note to use the note
     * defined by the Goal.
     *
     * @param note The new note value
     */
    public void setNote(String note)
    {
        // An empty note, or one equal to the goal's note, is stored as null so getNote falls back
        // to the goal. Only a non-null note needs the appointment.
        if (note != null)
        {
            String goalNote = null;
            Goal goal = getAppointment().getGoal();
            if (goal != null)
            {
                goalNote = goal.getNote();
            }

            if (note.equals("") || note.equals(goalNote))
            {
                note = null;
            }
        }
        if (this.note == note ||
            (this.note != null && this.note.equals(note)))
        {
            return;
        }

        String old = this.note;
        beginUpdate();
        this.note = note;
        endUpdate();
        postPropertyChange("note", old, note);
    }

    /**
     * Sets the period attribute of the Recurrence object
     *
     * @param period The new period value
     */
    public void setPeriod(TimePeriod period)
    {
        // A non-null period is required unless it equals the current one.
        if (this.period == period ||
            (this.period != null && this.period.equals(period)))
        {
            return;
        }

        // The last occurrence is cleared while the old period is still in place, so its event and
        // exception pruning come first.
        if (period.getInterval() == TimeInterval.None)
        {
            // a non-repeating recurrence has no last occurrence
            setLastOccurrence(null);
        }

        // Requires the current period to be non-null.
        TimePeriod old = (TimePeriod) this.period.clone();
        beginUpdate();
        this.period = period;
        endUpdate();
        this.postPropertyChange("period", old, period);
    }

    public void setSetPosition(String setPosition)
    {
        if (this.setPosition != setPosition &&
            (this.setPosition == null || !this.setPosition.equals(setPosition)))
        {
            String old = this.setPosition;
            beginUpdate();
            this.setPosition = setPosition;
            endUpdate();
            postPropertyChange("setPosition", old, setPosition);
        }
    }

    /**
     * Sets the title attribute of the Recurrence object
     *
     * @param title The new title value
     */
    public void setTitle(String title)
    {
        // Normalized the same way as setNote: an empty title or the goal's title becomes null.
        if (title != null)
        {
            String goalTitle = null;
            Goal goal = getAppointment().getGoal();
            if (goal != null)
            {
                goalTitle = goal.getTitle();
            }

            if (title.equals("") || title.equals(goalTitle))
            {
                title = null;
            }
        }
        if (this.title == title ||
            (this.title != null && this.title.equals(title)))
        {
            return;
        }

        String old = this.title;
        beginUpdate();
        this.title = title;
        endUpdate();
        postPropertyChange("title", old, title);
    }

    /**
     * Sets the weekDays attribute of the Recurrence object
     *
     * @param weekDays The new weekDays value
     */
    public void setWeekDays(WeekdaySet weekDays)
    {
        if (this.weekDays == weekDays ||
            (this.weekDays != null && this.weekDays.equals(weekDays)))
        {
            return;
        }
        WeekdaySet old = this.weekDays;
        beginUpdate();
        this.weekDays = weekDays;
        endUpdate();
        postPropertyChange("weekDays", old, weekDays);
    }

    /**
     * Sets the weekNumbers attribute of the Recurrence object
     *
     * @param weekNumbers The new weekNumbers value
     */
    public void setWeekNumbers(WeekNumberSet weekNumbers)
    {
        if (this.weekNumbers == weekNumbers ||
            (this.weekNumbers != null && this.weekNumbers.equals(weekNumbers)))
        {
            return;
        }
        WeekNumberSet old = this.weekNumbers;
        beginUpdate();
        this.weekNumbers = weekNumbers;
        endUpdate();
        postPropertyChange("weekNumbers", old, weekNumbers);
    }

    /**
     * Sets the yearDays attribute of the Recurrence object
     *
     * @param yearDays The new yearDays value
     */
    public void setYearDays(YearDaySet yearDays)
    {
        if (this.yearDays == yearDays ||
            (this.yearDays != null && this.yearDays.equals(yearDays)))
        {
            return;
        }
        YearDaySet old = this.yearDays;
        beginUpdate();
        this.yearDays = yearDays;
        endUpdate();
        postPropertyChange("yearDays", old, yearDays);
    }

    /**
     * Splits off the occurrences from the given date into a new recurrence.
     * If there is no occurrence before that date, this recurrence is returned.
     *
     * @param start The date to split at
     * @return The recurrence holding the occurrences from the given date
     */
    public Recurrence splitRecurrence(Date start)
    {
        // This recurrence keeps the occurrences before start. The returned one has the rest,
        // including start if it is an occurrence, and inherits this recurrence's last occurrence.
        if (!repeats())
        {
            throw new IllegalStateException("Non-repeating recurrences cannot be split");
        }

        Recurrence newRecurrence;
        // Reads the occurrences before start (up to a millisecond before it), from the end. If none
        // exist, nothing comes before start and this recurrence is returned unchanged.
        OccurrenceIterator earlierOccurrences = new OccurrenceIterator(this, null, new Date(start.getTime() - 1), OccurrenceIterator.BACKWARD);
        if (earlierOccurrences.hasNext())
        {
            OccurrenceIterator laterOccurrences = new OccurrenceIterator(this, start, null, OccurrenceIterator.FORWARD);

            // Stays null when no occurrence falls at or after start.
            Date newFirstOccurrence = null;
            if (laterOccurrences.hasNext())
            {
                newFirstOccurrence = ((Occurrence) laterOccurrences.next()).getStart();
            }

            Date newLastOccurrence = ((Occurrence) earlierOccurrences.next()).getStart();

            // we accomplish the split by creating a new recurrence and moving
            // remaining exceptions to this new recurrence

            newRecurrence = (Recurrence) clone();
            // The clone has no appointment and no exceptions. Its first occurrence is set while
            // its exception list is still empty, so that pruning removes nothing.
            newRecurrence.insert();
            newRecurrence.setAppointment(getAppointment());
            newRecurrence.setFirstOccurrence(newFirstOccurrence);
            List exceptions = new ArrayList(this.exceptions);  // copy to avoid concurrent mod problems
            RecurrenceException exception;
            Date exceptionDate;
            for (Iterator iter = exceptions.iterator(); iter.hasNext();)
            {
                exception = (RecurrenceException) iter.next();
                exceptionDate = exception.getExceptionDate();
                if (newFirstOccurrence != null && exceptionDate.compareTo(newFirstOccurrence) >= 0)
                {
                    // setRecurrence removes the exception from this.exceptions, hence the copy
                    // being iterated.
                    exception.setRecurrence(newRecurrence);
                }
            }
            // Done only after the later exceptions have moved. Otherwise the pruning in
            // setLastOccurrence would delete them.
            setLastOccurrence(newLastOccurrence);
        }
        else
        {
            newRecurrence = this;
        }

        return newRecurrence;
    }

    public String toString()
    {
        return super.toString() + " for " + appointment;
    }

    /**
     * Updates the reminders to the reminder settings of the goal.
     */
    public void updateRemindersForGoal()
    {
        Goal goal = getAppointment().getGoal();
        if (goal != null)
        {
            TimePeriod reminderPeriod = goal.getReminderPeriod();
            // A reminder is created only when the goal's reminder period repeats. Existing
            // reminders are updated even when it does not.
            if (reminderPeriod != null &&
                (reminderPeriod.getInterval() != TimeInterval.None || hasReminders()))
            {
                // May insert a WindowReminder and save the editing context.
                getReminder();  // ensure one exists
                Reminder reminder;
                for (Iterator i = reminders.iterator(); i.hasNext();)
                {
                    reminder = (Reminder) i.next();
                    reminder.updateForGoal();
                }
            }
        }
    }

    private void validateDuration(Duration duration)
    {
        if (duration == null)
        {
            throw new NullPointerException("duration cannot be null");
        }
    }
}
