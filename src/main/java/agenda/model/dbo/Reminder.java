/*
 * Keeps one reminder for a recurrence in step with the per-user ReminderEvent rows that schedule
 * it. The reminder's period is either its own stored override or, when that is null, the reminder
 * period of the appointment's goal (or the goal default). Listeners on the recurrence, its
 * appointment and that appointment's goal are created in the constructor, in clone and after a
 * database load, then attached whenever the recurrence is set. Changes that can move the reminder
 * time call updateReminderEvents, which asks every stored event to recompute its times. Subclasses
 * supply run to present the reminder.
 */
package agenda.model.dbo;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

public abstract class Reminder extends AgendaDatabaseObject {
   /**
    * Event found for cachedUser by the last lookup, so repeated calls for the same user skip the
    * query.
    */
   private transient ReminderEvent cachedEvent;
   private transient User cachedUser;
   /**
    * Null means follow the goal's reminder period; setPeriod never stores a value equal to it.
    */
   private TimePeriod period;
   private Recurrence recurrence;
   private int recurrenceId;
   private transient PropertyChangeListener goalChangeListener;
   private transient PropertyChangeListener appointmentChangeListener;
   private transient PropertyChangeListener recurrenceChangeListener;

   Reminder() {}

   /**
    * The recurrence must already have an appointment whose book has a user, because that user's
    * event is fetched or created at once and matched to isEnabled.
    */
   public Reminder(EditingContext parentContext, Recurrence recurrence) {
      super(parentContext);
      // Listeners must exist before setRecurrence, which attaches them.
      createListeners();
      setRecurrence(recurrence);
      getReminderEvent(getRecurrence().getAppointment().getBook().getUser()).setEnabled(isEnabled());
   }

   private void addListeners() {
      if (recurrence != null) {
         recurrence.addPropertyChangeListener(recurrenceChangeListener);
         Appointment app = recurrence.getAppointment();
         if (app != null) {
            app.addPropertyChangeListener(appointmentChangeListener);
            Goal goal = app.getGoal();
            if (goal != null) {
               goal.addPropertyChangeListener(goalChangeListener);
            }
         }
      }
   }

   /**
    * The fields are cleared first so that setRecurrence sees a change: it then adds the clone to
    * the recurrence's reminder list and updates its events. Dropping the cache makes the clone
    * look up or create its own event instead of reusing the original's.
    */
   public Object clone() {
      Reminder clone = (Reminder) super.clone();
      clone.recurrence = null;
      clone.recurrenceId = 0;

      clone.goalChangeListener = null;
      clone.appointmentChangeListener = null;
      clone.recurrenceChangeListener = null;
      clone.cachedEvent = null;
      clone.cachedUser = null;

      clone.setRecurrence(recurrence);
      clone.createListeners();
      clone.addListeners();
      clone.getReminderEvent(clone.getRecurrence().getAppointment().getBook().getUser()).setEnabled(clone.isEnabled());

      return clone;
   }

   private void createListeners() {
      // Moves the goal listener from the old goal to the new one when the appointment's goal is
      // replaced.
      appointmentChangeListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            if (prop.equals("goal")) {
               Goal oldGoal = (Goal) e.getOldValue();
               Goal newGoal = (Goal) e.getNewValue();
               if (oldGoal != null) {
                  oldGoal.removePropertyChangeListener(goalChangeListener);
               }
               if (newGoal != null) {
                  newGoal.addPropertyChangeListener(goalChangeListener);
               }
            }
         }
      };
      // A change to the goal's reminder period changes the time of every event of this reminder.
      goalChangeListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            if (prop.equals("reminderPeriod"))
               updateReminderEvents();
         }
      };
      // When the recurrence points at another appointment the listeners are re-attached to follow
      // it; any recurrence change recomputes the events.
      recurrenceChangeListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            if (prop.equals("appointment")) {
               removeListeners();
               addListeners();
            }
            updateReminderEvents();
         }
      };
   }

   /**
    * Events go first so that none is left behind for a deleted reminder.
    */
   public void delete() {
      Iterator iter = getReminderEvents().iterator();
      while (iter.hasNext()) {
         ReminderEvent event = (ReminderEvent) iter.next();
         event.delete();
      }
      super.delete();
   }

   /**
    * Needs a recurrence with an appointment; without a goal the default period applies.
    */
   protected TimePeriod getGoalReminderPeriod() {
      Goal goal = recurrence.getAppointment().getGoal();
      if (goal != null)
         return goal.getReminderPeriod();
      else
         return Goal.getDefaultReminderPeriod();
   }

   public TimePeriod getPeriod() {
      if (period != null)
         return period;
      else
         return getGoalReminderPeriod();
   }

   public Recurrence getRecurrence() {
      return recurrence;
   }

   protected int getRecurrenceId() {
      return recurrenceId;
   }

   /**
    * The cache matches users by identity. A lookup finding no event inserts one and saves the
    * editing context at once; more than one event for the pair is an error.
    */
   public ReminderEvent getReminderEvent(User user) {
      ReminderEvent event;

      if (user == cachedUser) {
         event = cachedEvent;
      } else {
         List result = ReminderEvent.getReminderEvents(getEditingContext(), this, user, null, false);
         if (result.size() > 1)
            throw new IllegalStateException(this + " has more than one reminder event");
         if (result.size() == 0) {
            event = new ReminderEvent(getEditingContext(), this, user);
            event.insert();
            getEditingContext().saveAllChanges();
         } else {
            event = (ReminderEvent) result.get(0);
         }
         cachedUser = user;
         cachedEvent = event;
      }

      return event;
   }

   public List getReminderEvents() {
      return ReminderEvent.getReminderEvents(getEditingContext(), this, null, null, false);
   }

   /**
    * Loaded objects get no constructor call, so listeners are built and attached here.
    */
   protected void initPostDatabaseLoad() {
      super.initPostDatabaseLoad();
      createListeners();
      addListeners();
   }

   /**
    * A period whose interval is None turns the reminder off.
    */
   public boolean isEnabled() {
      return getPeriod().getInterval() != TimeInterval.None;
   }

   private void removeListeners() {
      if (recurrence != null) {
         recurrence.removePropertyChangeListener(recurrenceChangeListener);
         Appointment app = recurrence.getAppointment();
         if (app != null) {
            app.removePropertyChangeListener(appointmentChangeListener);
            Goal goal = app.getGoal();
            if (goal != null) {
               goal.removePropertyChangeListener(goalChangeListener);
            }
         }
      }
   }

   public abstract void run(boolean missed);

   /**
    * A period equal to the goal's is stored as null, so with a 15-minute goal period, setting 15
    * minutes and then changing the goal to 30 makes getPeriod return 30. A copy is stored so later
    * changes to the caller's object do not alter this reminder.
    */
   public void setPeriod(TimePeriod period) {
      if (period != null && period.equals(getGoalReminderPeriod()))
         period = null;
      if (this.period != period && (this.period == null || !this.period.equals(period))) {
         TimePeriod oldPeriod = this.period;
         beginUpdate();
         this.period = period != null ? (TimePeriod) period.clone() : null;
         endUpdate();
         postPropertyChange("period", oldPeriod, this.period);
         updateReminderEvents();
      }
   }

   /**
    * Listeners come off the old recurrence's objects before the switch and go on the new ones
    * after it; a null recurrence stores id 0.
    */
   public void setRecurrence(Recurrence recurrence) {
      if (this.recurrence != recurrence) {
         if (isAutoRelationshipUpdateEnabled() && this.recurrence != null) {
            this.recurrence.getReminders().remove(this);
         }
         Recurrence oldRecurrence = this.recurrence;
         removeListeners();
         beginUpdate();
         this.recurrence = recurrence;
         setRecurrenceId(recurrence != null ? recurrence.getId() : 0);
         endUpdate();
         postPropertyChange("recurrence", oldRecurrence, this.recurrence);
         if (isAutoRelationshipUpdateEnabled() && this.recurrence != null) {
            List reminders = this.recurrence.getReminders();
            if (!reminders.contains(this))
               reminders.add(this);
         }
         addListeners();
         updateReminderEvents();
      }
   }

   private void setRecurrenceId(int id) {
      recurrenceId = id;
   }

   /**
    * With an override period the goal's change does not affect the times, so nothing is
    * recomputed.
    */
   public void updateForGoal() {
      if (period == null)
         updateReminderEvents();
   }

   protected void updateReminderEvents() {
      Iterator it = getReminderEvents().iterator();
      while (it.hasNext()) {
         ReminderEvent event = (ReminderEvent) it.next();
         event.advanceReminderTime();
      }
   }
}
