/*
 * An appointment book belongs to a User, owns a root Goal created alongside it, and creates
 * appointments and undated tasks that point back to it. Its queries select recurrences with OJB
 * Criteria by book id, deleted date null, an optional goal and either a date window or a missing
 * first occurrence. Fetched recurrences are expanded into a sorted set of occurrences, whose
 * durations sum to the time scheduled. Listeners register with a lazily made announcer; after a
 * database load, each committed transaction of the editing context makes the announcer fire its
 * pending events.
 */
package agenda.model.dbo;

import agenda.model.AppointmentBookAnnouncer;
import agenda.model.IAppointmentBookListener;
import agenda.model.IAppointmentOccurrence;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.ojb.EditingContextEvent;
import cc.thingamajig.ojb.EditingContextListener;
import cc.thingamajig.swt.controller.Application;
import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimePeriod;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.util.collections.ManageableArrayList;

public final class AppointmentBook extends AgendaDatabaseObject {

  /**
   * Created on demand by getEventAnnouncer; while null, no listener exists and creation events are
   * not posted.
   */
  private AppointmentBookAnnouncer eventAnnouncer;
  private Goal rootGoal;
  private int rootGoalId;
  private User user;
  private int userId;

  AppointmentBook() {
    super();
  }

  public AppointmentBook( EditingContext editingContext, User user ) {
    super( editingContext );
    setUser( user );
    // make a "root" goal for this user.
    rootGoal = new Goal( editingContext, null, "My Goals" );
    // The root goal is tied to this book before it is inserted.
    this.rootGoal.setBook( this );
    this.rootGoal.insert();
  }

  public void addAppointmentBookListener( IAppointmentBookListener listener ) {
    getEventAnnouncer().addAppointmentBookListener( listener );
  }

  /**
   * Constructs an <code>Appointment</code> in the database that satisfies
   * the arguments provided.
   * @param firstOccurrence A <code>Date</code> representing the first occurrence of the
   *   appointment.
   * @param lastOccurrence A <code>Date</code> representing the last occurrence of the
   *   appointment.
   * @return The appointment.
   */
  public Appointment createAppointment(
          Date firstOccurrence,
          Date lastOccurrence,
          TimePeriod recurrencePeriod,
          Duration duration,
          String title,
          Goal goal
        ) {
    // The appointment is built with its first recurrence, then given book and goal, then inserted;
    // the creation event goes only to an announcer that already exists, so none is made just for
    // this.
    Appointment appt = new Appointment(
      getEditingContext(),
      firstOccurrence,
      lastOccurrence,
      recurrencePeriod,
      duration,
      title
    );
    appt.setBook( this );
    appt.setGoal( goal );
    appt.insert();
    if ( this.eventAnnouncer != null ) {
      this.eventAnnouncer.postAppointmentCreated( appt );
    }
    return appt;
  }

  /**
   * Creates a one-time appointment.
   * @param firstOccurrence The day on which the appointment occurs.
   * @return A newly instantiated and inserted <code>Appointment</code> object.
   */
  public Appointment createAppointment(
          Date firstOccurrence,
          Duration duration,
          String title,
          Goal goal
        ) {
    // One-time: no last occurrence and period None.
    return createAppointment(firstOccurrence, null, TimePeriod.None, duration, title, goal);
  }

  public Appointment createTask(
      String title,
      Goal goal
    ) {
    // A task has no first occurrence and zero duration, which is what getTaskDateRangeCriteria
    // selects on; no creation event is posted for it.
    Appointment appt = new Appointment(
      getEditingContext(),
      null,
      null,
      TimePeriod.None,
      new Duration( 0 ),
      title
    );
    appt.setBook( this );
    appt.setGoal( goal );
    appt.insert();
    return appt;
  }

  /**
   * Marks the root goal and this book as deleted.
   */
  public void delete() {
    // Soft-deletes the root goal before the book itself.
    this.rootGoal.delete();
    super.delete();
  }

  /**
   * Returns null when both dates are null, meaning no date restriction. The end test is exclusive
   * on firstOccurrence. With a start date, a one-time event must begin on or after it, while a
   * repeating one must have no last occurrence or one on or after it; for a window from day 10 to
   * day 17, a one-time event on day 9 is excluded, and a weekly series whose last occurrence is
   * day 12 is included.
   */
  protected Criteria getAppointmentDateRangeCriteria( Date startDate, Date endDate ) {
    Criteria criteria = null;
    if ( ! ( startDate == null && endDate == null ) ) {
      criteria = new Criteria();
      if ( endDate != null ) {
        Criteria endDateCriteria = new Criteria();
        endDateCriteria.addLessThan( "firstOccurrence", endDate );
        criteria.addAndCriteria( endDateCriteria );
      }
      if ( startDate != null ) {
        Criteria startDateCriteria = new Criteria();
        // one-time event: first occurrence >= starting date
        Criteria oneTimeCriteria = new Criteria();
        Criteria oneTimeEventCriteria = new Criteria();
        Criteria firstOccurrenceCriteria = new Criteria();
        oneTimeCriteria.addEqualTo( "period", TimePeriod.None );
        firstOccurrenceCriteria.addGreaterOrEqualThan( "firstOccurrence", startDate );
        oneTimeEventCriteria.addAndCriteria( oneTimeCriteria );
        oneTimeEventCriteria.addAndCriteria( firstOccurrenceCriteria );
        // recurring event: last occurrence IS NULL or last occurrence >= starting date
        Criteria recurringCriteria = new Criteria();
        recurringCriteria.addNotEqualTo( "period", TimePeriod.None );
        Criteria lastOccurrenceCriteria = new Criteria();
        Criteria nullLastOccurrence = new Criteria();
        Criteria greaterThanStartDate = new Criteria();
        nullLastOccurrence.addIsNull( "lastOccurrence" );
        greaterThanStartDate.addGreaterOrEqualThan( "lastOccurrence", startDate );
        lastOccurrenceCriteria.addOrCriteria( nullLastOccurrence );
        lastOccurrenceCriteria.addOrCriteria( greaterThanStartDate );
        Criteria recurringEventCriteria = new Criteria();
        recurringEventCriteria.addAndCriteria( recurringCriteria );
        recurringEventCriteria.addAndCriteria( lastOccurrenceCriteria );

        startDateCriteria.addOrCriteria( oneTimeEventCriteria );
        startDateCriteria.addOrCriteria( recurringEventCriteria );

        criteria.addAndCriteria( startDateCriteria );
      }
    }
    return criteria;
  }

  public AppointmentBookAnnouncer getEventAnnouncer() {
    if ( this.eventAnnouncer == null ) {
      // Created once and reused by every later call.
      this.eventAnnouncer = new AppointmentBookAnnouncer( this );
    }
    return this.eventAnnouncer;
  }

  public SortedSet getOccurrencesBetween( Date startDate, Date endDate ) {
    return getOccurrencesBetween( startDate, endDate, null );
  }

  public SortedSet getOccurrencesBetween( Date startDate, Date endDate, Goal goal ) {
    List recurrences = getRecurrencesBetween( startDate, endDate, goal );
    // The TreeSet orders occurrences by their natural ordering and keeps only one of any that
    // compare equal; each recurrence adds its in-range occurrences to this shared set.
    SortedSet apptOccurrences = new TreeSet();

    for (int i = 0; i < recurrences.size(); i++) {
      Recurrence recurrence = ( Recurrence ) recurrences.get( i );
      recurrence.getOccurrences( startDate, endDate, apptOccurrences );
    }

    return apptOccurrences;
  }

  protected Criteria getRecurrenceCriteria(
      Date startDate,
      Date endDate,
      Goal goal,
      boolean getTasks
    ) {
    Criteria criteria = new Criteria();
    // Matches the book through the recurrence's appointment relation; the deleted test drops
    // soft-deleted recurrences, and the goal test matches only the appointment's direct goal.
    criteria.addEqualTo( "appointment.bookId", new Integer( this.getId() ) );

    Criteria dateRangeCriteria;
    // Task queries ignore the dates and select undated recurrences instead.
    if ( getTasks ) {
      dateRangeCriteria = getTaskDateRangeCriteria();
    }
    else {
      dateRangeCriteria = getAppointmentDateRangeCriteria( startDate, endDate );
    }
    if ( dateRangeCriteria != null ) {
      criteria.addAndCriteria( dateRangeCriteria );
    }
    criteria.addIsNull( "deleted" );
    if ( goal != null ) {
      Criteria goalCriteria = new Criteria();
      goalCriteria.addEqualTo( "appointment.goalId", new Integer( goal.getId() ) );
      criteria.addAndCriteria( goalCriteria );
    }
    
    return criteria;
  }

  protected Query getRecurrenceQuery( Date startDate, Date endDate ) {
    // No goal filter, dated recurrences only.
    return getRecurrenceQuery( startDate, endDate, null, false );
  }

  protected Query getRecurrenceQuery(
      Date startDate,
      Date endDate,
      Goal goal,
      boolean getTasks
    ) {
    return QueryFactory.newQuery(
      Recurrence.class,
      getRecurrenceCriteria( startDate, endDate, goal, getTasks )
    );
  }

  public List getRecurrencesBetween( Date startDate, Date endDate ) {
    return getRecurrencesBetween( startDate, endDate, null );
  }

  /**
   * Recurrences of every subgoal are added by depth-first recursion, so the goal filter covers the
   * whole subtree. Any exception is reported to the application and an empty list is returned.
   */
  public List getRecurrencesBetween( Date startDate, Date endDate, Goal goal ) {
    EditingContext ec = getEditingContext();
    try {
      String goalInfo = goal != null ? " belonging to " + goal : "";
      String dateInfo = "";
      if ( startDate != null && endDate != null ) {
        dateInfo += " between " + startDate + " and " + endDate;
      }
      else if ( startDate != null ) {
        dateInfo += " after " + startDate;
      }
      else if ( endDate != null ) {
        dateInfo += " before " + endDate;
      }
      ec.logDebug( "Fetching all recurrences" + goalInfo + dateInfo );
      // The goal's own recurrences come from one query; recurrences of each child goal are
      // appended by the recursive call.
      List recurrences = ( List ) ec.fetch(
        ManageableArrayList.class,
        getRecurrenceQuery( startDate, endDate, goal, false )
      );
      if ( goal != null ) {        
        List children = goal.getChildren();
        Iterator i = children.iterator();
        while ( i.hasNext() ) {
          recurrences.addAll( getRecurrencesBetween( startDate, endDate, ( Goal ) i.next() ) );
        }
      }
      return recurrences;
    } catch ( Exception e ) {
      // A failure in a child call is handled inside that call, so it adds an empty list and the
      // parent keeps its own results.
      Application.getInstance().reportError( e );
    }
    return new ArrayList();
  }

  public Goal getRootGoal() {
    return this.rootGoal;
  }

  protected int getRootGoalId() {
    return this.rootGoalId;
  }

  protected Criteria getTaskDateRangeCriteria() {
    Criteria notDatedCriteria = new Criteria();
    // Tasks are the recurrences without a first occurrence.
    notDatedCriteria.addIsNull( "firstOccurrence" );
    return notDatedCriteria;
  }

  public List getTaskRecurrences() {
    return getTaskRecurrences( null );
  }

  /**
   * Only tasks of the given goal itself are returned; unlike getRecurrencesBetween, subgoals are
   * not searched. Errors are reported and yield an empty list.
   */
  public List getTaskRecurrences( Goal goal ) {
    EditingContext ec = getEditingContext();
    try {
      String goalInfo = goal != null ? " belonging to " + goal : "";
      ec.logDebug( "Fetching all task recurrences" + goalInfo );
      // Null dates with getTasks true, so only the task criteria and goal filter apply.
      return ( List ) ec.fetch(
        ManageableArrayList.class,
        getRecurrenceQuery( null, null, goal, true )
      );
    } catch ( Exception e ) {
      Application.getInstance().reportError( e );
    }
    return new ArrayList();
  }

  public Duration getTimeScheduled( Date startDate, Date endDate, Goal goal ) {
    SortedSet occurrences = getOccurrencesBetween( startDate, endDate, goal );
    Iterator i = occurrences.iterator();
    // Sums seconds over the occurrences; three 30-minute occurrences give 5400 seconds.
    // Overlapping occurrences each count in full, while occurrences the set collapsed count once.
    Duration durationInvested = new Duration();
    while ( i.hasNext() ) {
      IAppointmentOccurrence event = ( IAppointmentOccurrence ) i.next();
      durationInvested.setTotalSeconds(
        durationInvested.getTotalSeconds() + event.getDuration().getTotalSeconds()
      );
    }
    return durationInvested;
  }

  public User getUser() {
    return this.user;
  }

  protected int getUserId() {
    return this.userId;
  }

  protected void initPostDatabaseLoad() {
    super.initPostDatabaseLoad();

    // Registered only after a database load; begun and cancelled transactions are ignored, and
    // each commit fires whatever the announcer holds pending.
    getEditingContext().addEditingContextListener(
      new EditingContextListener() {
        public void transactionBegun( EditingContextEvent e ) {
        }

        public void transactionCanceled( EditingContextEvent e ) {
        }

        public void transactionCommitted( EditingContextEvent e ) {
          getEventAnnouncer().firePendingEvents();
        }
      }
    );
  }

  public boolean isAppointmentBookListener( IAppointmentBookListener listener ) {
    // Checks without creating an announcer; with none, no listener is registered.
    return this.eventAnnouncer != null && this.eventAnnouncer.isAppointmentBookListener( listener );
  }

  public void removeAppointmentBookListener( IAppointmentBookListener listener ) {
    if ( this.eventAnnouncer != null ) {
      this.eventAnnouncer.removeAppointmentBookListener( listener );
    }
  }

  protected void setRootGoal( Goal goal ) {
    if ( this.rootGoal != goal ) {
      Goal oldValue = this.rootGoal;
      beginUpdate();
      this.rootGoal = goal;
      // The id is 0 when the root goal is cleared.
      setRootGoalId( goal != null ? goal.getId() : 0 );
      endUpdate();
      postPropertyChange( "rootGoal", oldValue, goal );
    }
  }

  private void setRootGoalId( int id ) {
    this.rootGoalId = id;
  }

  public void setUser( User user ) {
    if ( this.user != user ) {
      // Same pattern as Appointment.setGoal: leave the old user's book list first, join the new
      // user's list afterwards without duplicates.
      if ( isAutoRelationshipUpdateEnabled() && this.user != null ) {
        this.user.getBooks().remove( this );
      }
      User oldValue = this.user;
      beginUpdate();
      this.user = user;
      setUserId( user != null ? user.getId() : 0 );
      endUpdate();
      postPropertyChange( "user", oldValue, user );
      if ( isAutoRelationshipUpdateEnabled() && this.user != null ) {
        List books = this.user.getBooks();
        if ( ! books.contains( this ) ) {
          books.add( this );
        }
      }
    }
  }

  private void setUserId( int id ) {
    this.userId = id;
  }
}
