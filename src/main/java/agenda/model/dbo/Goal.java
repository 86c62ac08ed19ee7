/*
 * Models a goal in a tree of goals that belong to one appointment book and own appointments. Each
 * goal keeps its parent and child references in step with stored ids. Color, note and reminder
 * period left null are read through the parent chain, ending at fixed defaults. Property changes
 * travel through listeners made in initPostDatabaseLoad: a goal's own events go up to its parent,
 * and a parent's events are re-fired by children that inherit from it. setParent moves a goal in
 * the tree, moving its listeners and copying the parent's book, and delete removes the whole
 * subtree.
 */
package agenda.model.dbo;

import agenda.model.IAppointmentOccurrence;

import cc.thingamajig.ojb.EditingContext;
import cc.thingamajig.util.calendar.DateRange;
import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class Goal extends AgendaDatabaseObject
{
  /**
   * Made once on first use and shared, through getParentColor, by every root goal and every goal
   * that inherits its color.
   */
  private static Color defaultColor;
  private static TimePeriod defaultReminderPeriod;

  /**
   * Appointments of this goal only; getTotalAppointmentCount adds those of descendants. Replaced
   * by an empty list when the goal is cloned or deleted without its appointments.
   */
  private List appointments;
  private AppointmentBook book;
  /**
   * Id mirroring book, kept in step by setBook and set to 0 when there is no book.
   */
  private int bookId;
  /**
   * Direct subgoals; setParent adds and removes entries here when automatic relationship updates
   * are enabled.
   */
  private List children;
  /**
   * Null means the color is inherited; setColor stores null when the value equals the parent's.
   */
  private Color color;
  /**
   * Registered on the parent so its events can be re-fired here; setParent moves this and
   * reminderPeriodChangeListener from the old parent to the new one.
   */
  private PropertyChangeListener colorChangeListener;
  private Date completed;
  private Date due;
  private String note;
  private Goal parent;
  /**
   * Id mirroring parent, set by setParent and 0 for a root.
   */
  private int parentId;
  private int priority;
  /**
   * Null means inherited through getParentReminderPeriod, as for color and note.
   */
  private TimePeriod reminderPeriod;
  private PropertyChangeListener reminderPeriodChangeListener;
  private Date start;
  private String title;

  /**
   * The color is built on Display.getCurrent(), which is null off the SWT user-interface thread,
   * so the first call has to come from that thread; later calls return the cached instance.
   */
  static public Color getDefaultColor()
  {
    if (defaultColor == null)
      defaultColor = new Color(Display.getCurrent(), 255, 255, 128);
    return defaultColor;
  }

  /**
   * Lazily set to TimePeriod.None and then reused; roots without a period of their own inherit it.
   */
  static public TimePeriod getDefaultReminderPeriod()
  {
    if (defaultReminderPeriod == null)
      defaultReminderPeriod = TimePeriod.None;
    return defaultReminderPeriod;
  }

  Goal()
  {
    if (parent != null)
    {
      parent.addPropertyChangeListener(colorChangeListener);
      parent.addPropertyChangeListener(reminderPeriodChangeListener);
    }
  }

  public Goal(EditingContext ec, Goal parent)
  {
    this(ec, parent, "New Goal");
    priority = 0;
  }

  /**
   * setParent runs last, after the lists and title are set, so it can add this goal to the
   * parent's children and copy the parent's book; with a null parent the goal stays a root with no
   * book.
   */
  public Goal(EditingContext ec, Goal parent, String title)
  {
    super(ec);

    appointments = new ArrayList();
    children = new ArrayList();

    this.title = title;

    setParent(parent);
  }

  /**
   * Re-fires an appointment's event here and then, through the recursive call, on every ancestor
   * up to the root.
   */
  protected void appointmentPropertyChange(PropertyChangeEvent event)
  {
    firePropertyChange(event);
    if (this.parent != null)
      this.parent.appointmentPropertyChange(event);
  }

  /**
   * Re-fires a child's event on this goal only; the call comes from the self listener each child
   * adds in initPostDatabaseLoad.
   */
  protected void childPropertyChange(PropertyChangeEvent event)
  {
    firePropertyChange(event);
  }

  /**
   * Copies the subtree below this goal but not its link upward or its appointments, so the copy is
   * a root with an empty appointment list. Each child is cloned and linked with setParent, which
   * adds it to the copy's new children list when automatic relationship updates are enabled.
   */
  public Object clone()
  {
    Goal clone = (Goal) super.clone();

    // Reset so the copy starts as a root and shares no list with the original.
    clone.parent = null;
    clone.parentId = 0;
    clone.appointments = new ArrayList();

    clone.children = new ArrayList(children.size());
    for (Iterator i = children.iterator(); i.hasNext(); )
    {
      Goal child = (Goal)i.next();

      Goal childClone = (Goal)child.clone();
      childClone.setParent(clone);
    }

    return clone;
  }

  public void delete()
  {
    delete(true);
  }

  /**
   * Deletes the subtree first and only then detaches this goal, so the parent's children list
   * loses it after all descendants are gone.
   */
  public void delete(boolean andAllAppointments)
  {
    internalDelete(andAllAppointments);
    this.setParent(null); // detach from the parent goal
  }

  public List getAppointments()
  {
    return appointments;
  }

  public AppointmentBook getBook()
  {
    return book;
  }

  protected int getBookId()
  {
    return bookId;
  }

  public int getChildCount()
  {
    return getChildren().size();
  }

  public List getChildren()
  {
    return children;
  }

  /**
   * Climbs the parent chain to the first goal with its own color, ending at the default for a
   * root; a child with no color under a red parent returns red.
   */
  public Color getColor()
  {
    if (color != null)
      return color;
    return getParentColor();
  }

  public Date getCompleted()
  {
    return completed;
  }

  public Date getDue()
  {
    return due;
  }

  /**
   * Same inheritance as getColor; a root with no note yields the empty string.
   */
  public String getNote()
  {
    return note != null ? note : getParentNote();
  }

  public Goal getParent()
  {
    return parent;
  }

  protected Color getParentColor()
  {
    return parent != null ? parent.getColor() : getDefaultColor();
  }

  protected String getParentNote()
  {
    return parent != null ? parent.getNote() : "";
  }

  protected int getParentId()
  {
    return parentId;
  }

  protected TimePeriod getParentReminderPeriod()
  {
    return parent != null ? parent.getReminderPeriod() : getDefaultReminderPeriod();
  }

  public int getPriority()
  {
    return priority;
  }

  public TimePeriod getReminderPeriod()
  {
    return reminderPeriod != null ? reminderPeriod : getParentReminderPeriod();
  }

  /**
   * Returns this goal when it has no parent.
   */
  public Goal getRootGoal()
  {
    Goal go = this;
    Goal parent;
    while ((parent = go.getParent()) != null)
      go = parent;
    return go;
  }

  /**
   * Needs a book. Adds up, in seconds, the durations of every occurrence the book reports for this
   * goal within the range: occurrences of 1800 and 3600 seconds give 5400 seconds; with none, the
   * newly created Duration is returned unchanged.
   */
  public Duration getScheduledTime(DateRange range)
  {
    Duration totalTime = new Duration();

    SortedSet aoList = getBook().getOccurrencesBetween(range.getStartDate(), range.getEndDate(), this);
    for (Iterator i = aoList.iterator(); i.hasNext(); )
    {
      IAppointmentOccurrence ao = (IAppointmentOccurrence)i.next();
      totalTime.setTotalSeconds(totalTime.getTotalSeconds() + ao.getDuration().getTotalSeconds());
    }

    return totalTime;
  }

  public Date getStart()
  {
    return start;
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * Counts recursively: 2 appointments here plus children holding 1 and 3 gives 6.
   */
  public int getTotalAppointmentCount()
  {
    int count = getAppointments().size();

    Goal go;
    Iterator i = children.iterator();
    while (i.hasNext())
    {
      go = (Goal)i.next();
      count += go.getTotalAppointmentCount();
    }

    return count;
  }

  /**
   * Counts all descendants, not this goal: direct children plus each child's own total. Two
   * children, one with three leaf children, give 2 + 3 = 5.
   */
  public int getTotalChildCount()
  {
    int count = getChildCount();

    Goal go;
    Iterator i = children.iterator();
    while (i.hasNext())
    {
      go = (Goal)i.next();
      count += go.getTotalChildCount();
    }

    return count;
  }

  public boolean hasChildren()
  {
    return getChildCount() > 0;
  }

  /**
   * Creates the listeners that link this goal with its parent and children; until this runs the
   * two listener fields are null.
   */
  protected void initPostDatabaseLoad()
  {
    super.initPostDatabaseLoad();

    colorChangeListener = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent event)
      {
        // Reacts to any event the parent fires, not only color ones, but only while this goal has
        // no color of its own; the source check keeps an event this goal started from being handed
        // back to it.
        if (Goal.this.color == null && event.getSource() != Goal.this)
          parentPropertyChange(event);
      }
    };

    reminderPeriodChangeListener = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent event)
      {
        // Same filter as the color listener, keyed on an own reminder period, but the event is
        // posted with postPropertyChange instead of going through parentPropertyChange.
        if (Goal.this.reminderPeriod == null && event.getSource() != Goal.this)
          Goal.this.postPropertyChange(event);
      }
    };

    addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent event)
      {
        // Only events this goal is the source of go up, so events re-fired here from children or
        // the parent are not sent up again.
        if (event.getSource() == Goal.this && Goal.this.parent != null)
          Goal.this.parent.childPropertyChange(event);
      }
    });
  }

  protected void parentPropertyChange(PropertyChangeEvent event)
  {
    firePropertyChange(event);
  }

  /**
   * Depth-first: every descendant is deleted before this goal's appointments and before this goal
   * itself.
   */
  private void internalDelete(boolean andAllAppointments)
  {
    Goal go;
    Iterator i = this.children.iterator();
    while (i.hasNext())
    {
      go = (Goal)i.next();
      go.internalDelete(andAllAppointments);
    }

    Appointment appt;
    Iterator j = getAppointments().iterator();
    while (j.hasNext())
    {
      appt = (Appointment)j.next();
      // With andAllAppointments the appointments are deleted; otherwise they are kept and only
      // unlinked from this goal.
      if (andAllAppointments)
        appt.delete();
      else
      {
        // Automatic relationship updates are off around setGoal(null) so this goal's appointments
        // list is left alone while it is iterated; the list is emptied in one step after the loop.
        appt.setAutoRelationshipUpdateEnabled(false);
        appt.setGoal(null);
        appt.setAutoRelationshipUpdateEnabled(true);

        // A recurrence left without a title showed this goal's, and now keeps it as its own.
        Iterator k = appt.getRecurrences().iterator();
        while (k.hasNext())
        {
          Recurrence rec = (Recurrence) k.next();
          if (rec.getTitle().length() == 0)
            rec.setTitle(this.getTitle());
        }
      }
    }
    // Only the keep branch needs this, since the unlinked appointments were not taken out of the
    // list one by one.
    if (!andAllAppointments)
      appointments = new ArrayList();

    super.delete();
  }

  /**
   * Starts at this goal, so isAncestor(this) is true, then climbs parent links; null gives false.
   * setParent uses it to reject a parent that sits below this goal.
   */
  public boolean isAncestor(Goal go)
  {
    if (go != null)
    {
      Goal parent = this;

      do
      {
        if (parent == go)
          return true;
      } while ((parent = parent.getParent()) != null);
    }

    return false;
  }

  public boolean isLeaf()
  {
    return getChildCount() == 0;
  }

  public boolean isRoot()
  {
    return getParent() == null;
  }

  /**
   * The book must equal the parent's book, or IllegalArgumentException is thrown; bookId follows
   * the reference and becomes 0 for null.
   */
  public void setBook(AppointmentBook book)
  {
    if (this.book != book)
    {
      if (getParent() != null && getParent().getBook() != book)
        throw new IllegalArgumentException("new book must equal the parnet goal's book");

      AppointmentBook oldValue = this.book;
      beginUpdate();
      this.book = book;
      setBookId(book != null ? book.getId() : 0);
      endUpdate();
      postPropertyChange("book", oldValue, this.book);
    }
  }

  private void setBookId(int id)
  {
    bookId = id;
  }

  /**
   * A color equal to the inherited one is stored as null so the goal keeps following its parent:
   * setting red under a red parent clears the own color, and if the parent later turns blue,
   * getColor here returns blue.
   */
  public void setColor(Color aColor)
  {
    if (aColor != null && aColor.equals(getParentColor()))
      aColor = null;

    // True when exactly one side is null, or both are non-null and unequal; the same test guards
    // the other setters.
    if (this.color != aColor
      && (this.color == null || !this.color.equals(aColor)))
    {
      Color oldValue = this.color;
      beginUpdate();
      this.color = aColor;
      endUpdate();
      postPropertyChange("color", oldValue, aColor);
    }
  }

  public void setCompleted(Date aCompleted)
  {
    if (this.completed != aCompleted
      && (this.completed == null || !this.completed.equals(aCompleted)))
    {
      Date oldValue = this.completed;
      beginUpdate();
      // Stores a copy so later changes to the caller's Date do not alter the goal; the event still
      // reports the caller's object.
      this.completed = (aCompleted != null) ? (Date)aCompleted.clone() : null;
      endUpdate();
      postPropertyChange("completed", oldValue, aCompleted);
    }
  }

  public void setDue(Date aDue)
  {
    if (this.due != aDue
      && (this.due == null || !this.due.equals(aDue)))
    {
      Date oldValue = this.due;
      beginUpdate();
      this.due = (aDue != null) ? (Date)aDue.clone() : null;
      endUpdate();
      postPropertyChange("due", oldValue, aDue);
    }
  }

  /**
   * Normalized like setColor against the inherited note; for a root that note is the empty string,
   * so setting "" stores null.
   */
  public void setNote(String aNote)
  {
    if (aNote != null && aNote.equals(getParentNote()))
      aNote = null;

    if (this.note != aNote
      && (this.note == null || !this.note.equals(aNote)))
    {
      String oldValue = this.note;
      beginUpdate();
      this.note = aNote;
      endUpdate();
      postPropertyChange("note", oldValue, aNote);
    }
  }

  /**
   * Rejects a new parent that is this goal or one of its descendants, which would form a cycle.
   * With automatic relationship updates on, the old parent's children list loses this goal before
   * the field changes and the new parent's list gains it afterward, and contains keeps it from
   * being added twice.
   */
  public void setParent(Goal newParent)
  {
    if (this.parent != newParent)
    {
      if (newParent != null && newParent.isAncestor(this))
        throw new IllegalArgumentException("newParent is a decendent of the receiver");

      if (isAutoRelationshipUpdateEnabled() && this.parent != null)
        this.parent.getChildren().remove(this);

      Goal oldValue = this.parent;
      beginUpdate();
      this.parent = newParent;
      setParentId(newParent != null ? newParent.getId() : 0);
      endUpdate();
      postPropertyChange("parent", oldValue, newParent);

      if (isAutoRelationshipUpdateEnabled() && this.parent != null)
      {
        List children = this.parent.getChildren();
        if (!children.contains(this))
          children.add(this);
      }

      // Inherited-value listeners move from the old parent to the new one. The book is copied
      // after the parent field is set, so setBook's check against the parent's book passes.
      if (oldValue != null)
      {
        oldValue.removePropertyChangeListener(colorChangeListener);
        oldValue.removePropertyChangeListener(reminderPeriodChangeListener);
      }
      if (newParent != null)
      {
        this.setBook(newParent.getBook());

        newParent.addPropertyChangeListener(colorChangeListener);
        newParent.addPropertyChangeListener(reminderPeriodChangeListener);
      }
    }
  }

  private void setParentId(int id)
  {
    parentId = id;
  }

  public void setPriority(int newPriority)
  {
    if (this.priority != newPriority)
    {
      int oldValue = this.priority;
      beginUpdate();
      this.priority = newPriority;
      endUpdate();
      postPropertyChange("priority", oldValue, newPriority);
    }
  }

  /**
   * Normalized to null when equal to the inherited period, then cloned before storing; here the
   * event carries the stored copy. Reminders are recomputed afterward, which needs a book.
   */
  public void setReminderPeriod(TimePeriod aReminderPeriod)
  {
    if (aReminderPeriod != null && aReminderPeriod.equals(getParentReminderPeriod()))
      aReminderPeriod = null;

    if (this.reminderPeriod != aReminderPeriod
      && (this.reminderPeriod == null || !this.reminderPeriod.equals(aReminderPeriod)))
    {
      TimePeriod oldValue = this.reminderPeriod;
      beginUpdate();
      this.reminderPeriod = (aReminderPeriod != null) ? (TimePeriod)aReminderPeriod.clone() : null;
      endUpdate();
      postPropertyChange("reminderPeriod", oldValue, this.reminderPeriod);

      this.updateReminders();
    }
  }

  /**
   * Asks the book for this goal's recurrences from the current time on, with null as the end, and
   * has each refresh its reminders.
   */
  private void updateReminders()
  {
    List recurrences = getBook().getRecurrencesBetween(new Date(), null, this);
    for (Iterator i = recurrences.iterator(); i.hasNext(); )
    {
      Recurrence recurrence = (Recurrence)i.next();
      recurrence.updateRemindersForGoal();
    }
  }

  public void setStart(Date aStart)
  {
    if (this.start != aStart
      && (this.start == null || !this.start.equals(aStart)))
    {
      Date oldValue = this.start;
      beginUpdate();
      this.start = (aStart != null) ? (Date)aStart.clone() : null;
      endUpdate();
      postPropertyChange("start", oldValue, aStart);
    }
  }

  /**
   * Compared with this.title.equals, so the current title must not be null.
   */
  public void setTitle(String aTitle)
  {
    if (!this.title.equals(aTitle))
    {
      String oldValue = this.title;
      beginUpdate();
      this.title = aTitle;
      endUpdate();
      postPropertyChange("title", oldValue, aTitle);
    }
  }

  /**
   * Appends the title in parentheses to the superclass text, such as " (New Goal)".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(super.toString());
    sb.append(" (").append(getTitle()).append(")");
    return sb.toString();
  }
}
