/*
 * Holds one user's next scheduled firing of a Reminder: the time to fire and the occurrence start
 * it precedes. A null event time marks the event as disabled. Static helpers build an OJB query
 * from optional filters and fetch matching rows through an editing context; getDueReminderEvents
 * uses them to find a user's enabled events whose time has come. advanceReminderTime recomputes
 * both times from the reminder's period and the recurrence's occurrences, and the setters post
 * property changes only when a value actually differs.
 */
package agenda.model.dbo;

import agenda.model.Occurrence;
import agenda.model.OccurrenceIterator;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.swt.controller.Application;
import cc.thingamajig.util.calendar.DateCalculator;
import cc.thingamajig.util.calendar.TimePeriod;

import java.util.Date;
import java.util.List;

import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.util.collections.ManageableArrayList;

public class ReminderEvent extends AgendaDatabaseObject {
    private Reminder reminder;
    private int reminderId;
    private Date reminderTime;
    private Date eventTime;
    private User user;
    private int userId;

    /**
     * Due means reminder time at or before now, with an event time set.
     */
    public static List getDueReminderEvents(User dueCheckUser) {
      return getReminderEvents(dueCheckUser.getEditingContext(), null, dueCheckUser, new Date(), true);
   }

   /**
    * Each non-null argument adds one condition and all are combined with AND; rows with a non-null
    * deleted value are always excluded.
    */
   protected static Criteria getReminderEventCriteria(Reminder reminder, User user, Date dueTime, boolean sendableOnly) {
      Criteria criteria = new Criteria();
      criteria.addIsNull("deleted");
      if (sendableOnly) {
         criteria.addNotNull("eventTime");
      }
      if (reminder != null) {
         criteria.addEqualTo("reminder.reminderId", new Integer(reminder.getId()));
      }
      if (user != null) {
         criteria.addEqualTo("user.userId", new Integer(user.getId()));
      }
      if (dueTime != null) {
         criteria.addLessOrEqualThan("reminderTime", dueTime);
      }
      return criteria;
   }

   protected static Query getReminderEventQuery(Reminder reminder, User user, Date dueTime, boolean sendableOnly) {
      return QueryFactory.newQuery(ReminderEvent.class, getReminderEventCriteria(reminder, user, dueTime, sendableOnly));
   }

   /**
    * Failures are reported through the application and null is returned instead of a list.
    */
   public static List getReminderEvents(EditingContext parentContext, Reminder reminder, User user, Date dueTime, boolean sendableOnly) {
      try {
         return (List) parentContext.fetch(ManageableArrayList.class, getReminderEventQuery(reminder, user, dueTime, sendableOnly));
      }
      catch (Exception e) {
         Application.getInstance().reportError(e);
         return null;
      }
   }

   ReminderEvent() {
   }

   /**
    * User and reminder are set first because advanceReminderTime reads the reminder.
    */
   public ReminderEvent(EditingContext context, Reminder re, User user) {
      super(context);
      
      setUser(user);
      setReminder(re);
      advanceReminderTime();
   }

   /**
    * The lead time is always subtracted: a 15-minute period on an occurrence at 10:00 gives 9:45,
    * whatever the sign of the amount. If the reminder is off or no reminder time is still ahead,
    * both times become null.
    */
   public void advanceReminderTime() {
      Date reminderTime = null;
      Date eventTime = null;

      if (reminder.isEnabled()) {
         DateCalculator calc = new DateCalculator(reminder.getRecurrence().getAppointment().createCalendarInstance());

         TimePeriod period = reminder.getPeriod();

         Recurrence recurrence = reminder.getRecurrence();
         Date date = new Date();
         if (recurrence.repeats()) {
            // Find the first occurrence whose reminder time is not already past
            OccurrenceIterator iter = new OccurrenceIterator(recurrence, date, null);
            // The loop stops at the first occurrence whose reminder time is not past: at 9:50 the
            // 10:00 occurrence gives 9:45, so the next occurrence is tried.
            while (iter.hasNext() && (reminderTime == null || reminderTime.before(date))) {
               Occurrence occ = (Occurrence) iter.next();
               eventTime = occ.getStart();
               reminderTime = calc.add(eventTime, period.getInterval(), -Math.abs(period.getAmount()));
            }
         } else {
            eventTime = recurrence.getFirstOccurrence();
            reminderTime = calc.add(eventTime, period.getInterval(), -Math.abs(period.getAmount()));
         }

         // A single past occurrence, or an exhausted iterator, leaves nothing to schedule.
         if (reminderTime == null || reminderTime.before(date)) {
            reminderTime = null;
            eventTime = null;
         }
      }
      setEventTime(eventTime);
      setReminderTime(reminderTime);
   }

   public Date getEventTime() {
      return eventTime;
   }

   public Reminder getReminder() {
      return reminder;
   }

   protected int getReminderId() {
      return reminderId;
   }

   public Date getReminderTime() {
      return reminderTime;
   }

   public User getUser() {
      return user;
   }

   protected int getUserId() {
      return userId;
   }

   private boolean isEnabled() {
      return getEventTime() != null;
   }

   /**
    * Turning it off clears only the event time; turning it on recomputes both times.
    */
   public void setEnabled(boolean enabled) {
      if (enabled != isEnabled()) {
         if (enabled)
            advanceReminderTime();
         else
            setEventTime(null);
      }
   }

   public void setEventTime(Date eventTime) {
      // Equal by identity or equals means no change, so no update or event is posted.
      if (this.eventTime != eventTime && (this.eventTime == null || !this.eventTime.equals(eventTime))) {
         Date oldEventTime = this.eventTime;
         beginUpdate();
         this.eventTime = eventTime;
         endUpdate();
         postPropertyChange("eventTime", oldEventTime, eventTime);
      }
   }

   public void setReminder(Reminder reminder) {
      if (this.reminder != reminder) {
         Reminder oldReminder = this.reminder;
         beginUpdate();
         this.reminder = reminder;
         setReminderId(reminder != null ? reminder.getId() : 0);
         endUpdate();
         postPropertyChange("reminder", oldReminder, reminder);
      }
   }

   private void setReminderId(int id) {
      reminderId = id;
   }

   public void setReminderTime(Date reminderTime) {
      if (this.reminderTime != reminderTime && (this.reminderTime == null || !this.reminderTime.equals(reminderTime))) {
         Date oldReminderTime = this.reminderTime;
         beginUpdate();
         this.reminderTime = reminderTime;
         endUpdate();
         postPropertyChange("reminderTime", oldReminderTime, reminderTime);
      }
   }

   public void setUser(User user) {
      if (this.user != user) {
         User oldUser = this.user;
         beginUpdate();
         this.user = user;
         setUserId(user != null ? user.getId() : 0);
         endUpdate();
         postPropertyChange("user", oldUser, user);
      }
   }

   private void setUserId(int id) {
      userId = id;
   }
}
