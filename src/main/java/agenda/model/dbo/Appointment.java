/*
 * An appointment owns a list of Recurrence objects and links to an AppointmentBook and an optional
 * Goal, keeping each object reference and its integer id in step. Every recurrence attached
 * through the private addRecurrence is inserted, pointed back at this appointment, and watched, so
 * that losing its last recurrence makes the appointment drop its goal and mark itself deleted.
 * Colour and reminder period come from the goal, or from Goal defaults when there is none. After a
 * database load, the appointment's property changes are forwarded to its current goal, or to the
 * former goal when the goal was just cleared. Calendar instances use a per-object class or else a
 * shared, lazily chosen default.
 */
package agenda.model.dbo;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.util.calendar.DateCalculator;
import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;

public final class Appointment extends AgendaDatabaseObject {

  /**
   * Shared default for every appointment whose own calendarClass is null; stays null until first
   * read or set.
   */
  private static Class defaultCalendarClass = null;

  /**
   * Returns the default calendar class that determines the subclasses of
   * <code>Calendar</code> that will be instantiated by calendar operations.
   * @return the default calendar class.
   * @see #setDefaultCalendarClass(Class)
   */
  public static Class getDefaultCalendarClass() {
    // Chosen lazily from the class of Calendar.getInstance(); setting the default to null makes
    // the next call choose it again.
    if ( defaultCalendarClass == null ) {
      defaultCalendarClass = Calendar.getInstance().getClass();
    }
    return defaultCalendarClass;
  }

  /**
   * Sets the default calendar class that determines the subclasses of
   * <code>Calendar</code> that will be instantiated by calendar operations.
   * @param clazz The default calendar class
   * @see #getDefaultCalendarClass()
   */
  public static void setDefaultCalendarClass( Class clazz ) {
    defaultCalendarClass = clazz;
  }

  private AppointmentBook book;
  /**
   * Mirrors book's id, 0 when there is no book; setBook keeps the two together.
   */
  private int bookId;
  private Class calendarClass = null;
  private Goal goal;
  /**
   * Mirrors goal's id, 0 when there is no goal; setGoal keeps the two together.
   */
  private int goalId;
  private List recurrences;

  /**
   * Leaves recurrences null, so setRecurrences must supply the list before delete, clone or
   * setGoal iterate it.
   */
  Appointment() {
    super();
  }

  public Appointment( EditingContext editingContext ) {
    super( editingContext );
    this.recurrences = new ArrayList();
    // Starts with one empty recurrence, so getFirstRecurrence has an element to return.
    addRecurrence();
  }

  public Appointment( EditingContext editingContext,
          Date firstOccurrence,
          Date lastOccurrence,
          TimePeriod period,
          Duration duration,
          String title
        ) {
    super( editingContext );
    this.recurrences = new ArrayList();
    addRecurrence( title, duration, firstOccurrence, lastOccurrence, period );
  }

  public Recurrence addRecurrence() {
    return addRecurrence( new Recurrence( getEditingContext(), this ) );
  }

  /**
   * Inserts the recurrence, attaches it, then listens for its "appointment" property becoming
   * null; if the recurrence list is empty at that moment, the appointment clears its goal and
   * soft-deletes itself.
   */
  private Recurrence addRecurrence( Recurrence recurrence ) {
    recurrence.insert();
    recurrence.setAppointment( this );
    recurrence.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange( PropertyChangeEvent evt ) {
          if ( evt.getPropertyName().equals( "appointment" ) ) {
            if ( evt.getNewValue() == null && Appointment.this.getRecurrences().size() == 0 ) {
              Appointment.this.setGoal( null );
              Appointment.this.delete();
            }
          }
        }
      }
    );
    return recurrence;
  }

  public Recurrence addRecurrence( String title, Duration duration, Date firstOccurrence ) {
    // A one-time recurrence: no last occurrence and period None.
    return addRecurrence( title, duration, firstOccurrence, null, TimePeriod.None );
  }

  public Recurrence addRecurrence(
          String title,
          Duration duration,
          Date firstOccurrence,
          Date lastOccurrence,
          TimePeriod recurrencePeriod ) {
    return addRecurrence(
      new Recurrence(
        getEditingContext(),
        this,
        title,
        duration,
        firstOccurrence,
        lastOccurrence,
        recurrencePeriod
      )
    );
  }

  /**
   * Gives every recurrence the same first and last dates.
   */
  public void alterRecurrenceDates( Date firstOccurrence, Date lastOccurrence ) {
    Iterator i = getRecurrences().iterator();
    while ( i.hasNext() ) {
      ( ( Recurrence ) i.next() ).alterRecurrenceDate( firstOccurrence, lastOccurrence );
    }    
  }

  public Object clone() {
    Appointment clone = ( Appointment ) super.clone();
    // A fresh list keeps the clone from sharing the original's recurrences; each copied recurrence
    // goes through addRecurrence so it is inserted, points at the clone and is watched by the
    // clone.
    clone.recurrences = new ArrayList( this.recurrences.size() );
    Iterator i = this.recurrences.iterator();
    while ( i.hasNext() ) {
      clone.addRecurrence( ( Recurrence ) ( ( Recurrence ) i.next() ).clone() );
    }
    return clone;
  }

  public Calendar createCalendarInstance() {
    return DateCalculator.createCalendarInstance( getCalendarClass() );
  }

  /**
   * Marks this appointment and all of its recurrences as deleted.
   */
  public void delete() {
    // Soft-deletes each recurrence before setting this appointment's own deleted date;
    // deleteFromDatabase is the path that removes the row.
    Iterator i = this.recurrences.iterator();
    while ( i.hasNext() ) {
      ( ( Recurrence ) i.next() ).delete();
    }
    super.delete();
  }

  public AppointmentBook getBook() {
    return this.book;
  }

  protected int getBookId() {
    return this.bookId;
  }

  public Class getCalendarClass() {
    // A class set on this object overrides the shared default.
    if ( this.calendarClass != null ) {
      return this.calendarClass;
    }
    else {
      return getDefaultCalendarClass();
    }
  }

  public Color getColor() {
    if ( this.goal != null ) {
      return this.goal.getColor();
    }
    else {
      return Goal.getDefaultColor();
    }
  }

  /**
   * Returns the first recurrence associated with this appointment.
   * @return the first recurrence associated with this appointment.
   */
  public Recurrence getFirstRecurrence() {
    // Throws IndexOutOfBoundsException when the list is empty.
    return ( Recurrence ) getRecurrences().get( 0 );
  }

  public Goal getGoal() {
    return this.goal;
  }

  protected int getGoalId() {
    return this.goalId;
  }

  public List getRecurrences() {
    return this.recurrences;
  }

  public TimePeriod getReminderPeriod() {
    if ( this.goal != null ) {
      return this.goal.getReminderPeriod();
    }
    else {
      return Goal.getDefaultReminderPeriod();
    }
  }

  protected void initPostDatabaseLoad() {
    super.initPostDatabaseLoad();
    addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange( PropertyChangeEvent evt ) {
          // If the event cleared the goal, this.goal is already null, so the old value is used and
          // the former goal still receives the change.
          Goal goal = Appointment.this.goal;
          if ( goal == null && evt.getPropertyName().equals( "goal" ) ) {
            goal = ( Goal ) evt.getOldValue();
          }
          if ( goal != null ) {
            goal.appointmentPropertyChange( evt );
          }
        }
      }
    );
  }

  public void recurrencePropertyChange( PropertyChangeEvent evt ) {
    // Recurrence changes are re-fired as this appointment's own events, so listeners on the
    // appointment, including the goal forwarder above, can see them.
    firePropertyChange( evt );
  }

  public boolean repeats() {
    // True with two or more recurrences; only with one does the first recurrence decide. An empty
    // list throws from getFirstRecurrence.
    return getRecurrences().size() > 1 || getFirstRecurrence().repeats();
  }

  public void setBook( AppointmentBook book ) {
    if ( this.book != book ) {
      AppointmentBook oldValue = this.book;
      beginUpdate();
      this.book = book;
      setBookId( book != null ? book.getId() : 0 );
      endUpdate();
      postPropertyChange( "book", oldValue, book );
    }
  }

  private void setBookId( int id ) {
    this.bookId = id;
  }

  public void setCalendarClass( Class calendarClass ) {
    // Skips same reference and equal classes; a null-to-null call fails the first test and posts
    // nothing.
    if ( this.calendarClass != calendarClass && ( this.calendarClass == null || ! this.calendarClass.equals( calendarClass ) ) ) {
      Class oldValue = this.calendarClass;
      beginUpdate();
      this.calendarClass = calendarClass;
      endUpdate();
      postPropertyChange( "calendarClass", oldValue, this.calendarClass );
    }
  }

  public void setGoal( Goal goal ) {
    if ( this.goal != goal ) {
      // With automatic relationship upkeep, the appointment leaves the old goal's list before the
      // switch and joins the new goal's list afterwards, never twice.
      if ( isAutoRelationshipUpdateEnabled() && this.goal != null ) {
        this.goal.getAppointments().remove( this );
      }
      Goal oldValue = this.goal;
      beginUpdate();
      this.goal = goal;
      setGoalId( goal != null ? goal.getId() : 0 );
      endUpdate();
      postPropertyChange( "goal", oldValue, this.goal );
      if ( isAutoRelationshipUpdateEnabled() && this.goal != null ) {
        List appts = this.goal.getAppointments();
        if ( ! appts.contains( this ) ) {
          appts.add( this );
        }
      }
      // Recurrence titles equal to the new goal's title are cleared, since toString shows the goal
      // title instead; for example, goal "Gym" nulls a recurrence titled "Gym" but keeps one
      // titled "Gym class".
      if ( goal != null ) {
        String goalTitle = goal.getTitle();
        Iterator iter = this.recurrences.iterator();
        while ( iter.hasNext() ) {
          Recurrence recurrence = ( Recurrence ) iter.next();
          String recurrenceTitle = recurrence.getTitle();
          if ( recurrenceTitle != null && recurrenceTitle.equals( goalTitle ) ) {
            recurrence.setTitle( null );
          }
        }
      }
    }
  }

  private void setGoalId( int id ) {
    this.goalId = id;
  }

  protected void setRecurrences( List recurrences ) {
    this.recurrences = recurrences;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The goal's title takes precedence over the first recurrence's title.
    String summary = null;
    // Falls back to the first recurrence's title, then to a fixed label when there is no goal and
    // no recurrence.
    if ( getGoal() != null ) {
      summary = getGoal().getTitle();
    } else if ( this.recurrences != null && ! this.recurrences.isEmpty() ) {
      summary = ( ( Recurrence ) this.recurrences.get( 0 ) ).getTitle();
    } else {
      summary = "New Appointment";
    }
    summary = super.toString() + " (" + summary + ")";
    if ( getGoal() != null ) {
      summary += " belonging to " + getGoal();
    }
    return summary;
  }
}
