/*
 * Groups appointment books so callers can query them as one and listen for new appointments in one
 * place. Every added book gets the same inner listener, which forwards its events to a shelf-level
 * announcer that getEventAnnouncer creates on first use. Queries either return the lone book's
 * result directly or merge the results of all books: lists are concatenated in shelf order and
 * occurrences are collected into a sorted set. getBooks hands out the live list, so books added
 * through it get no listener.
 */
package agenda.model;

import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;

import cc.thingamajig.ojb.ODMGEditingContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.odmg.QueryException;

public class Bookshelf
{
    /**
     * Books in the order they were added; as a plain list it keeps duplicates.
     */
    private List books = new ArrayList();
    private IAppointmentBookListener bookListener;
    /**
     * Null until getEventAnnouncer first runs; until then, bookListener drops the events it
     * receives from the books.
     */
    private AppointmentBookAnnouncer eventAnnouncer;

    /**
     * Creates a new Bookshelf object.
     */
    public Bookshelf()
    {
        super();
        // One shared listener instance, so remove can unregister exactly the object that add
        // registered.
        bookListener = new IAppointmentBookListener() {
            public void appointmentCreated(AppointmentBookEvent event)
            {
                if (eventAnnouncer != null) {
                    eventAnnouncer.fireAppointmentCreated(event);
                }
            }
        };
    }
        
    /**
     * Adding the same book twice stores it twice and calls its addAppointmentBookListener twice.
     */
    public void add(AppointmentBook theBook)
    {
        books.add(theBook);
        theBook.addAppointmentBookListener(bookListener);
    }
        
    /**
     * Fetches every AppointmentBook the editing context holds and adds them as add(List) does; a
     * failed fetch surfaces as QueryException.
     */
    public void add(ODMGEditingContext anEditingContext)
        throws QueryException
    {
        // This local list shadows the books field, so add(books) passes the fetched list, not the
        // shelf's own.
        List books = anEditingContext.fetchAll(AppointmentBook.class);
        
        add(books);
    }

    
    /**
     * All books are appended before any listener is registered; a non-AppointmentBook element
     * throws ClassCastException during registration, after the whole list was already appended.
     */
    public void add(List theBooks)
    {
        books.addAll(theBooks);
        Iterator iter = theBooks.iterator();
        while (iter.hasNext()) {
            AppointmentBook aBook = (AppointmentBook)iter.next();
            aBook.addAppointmentBookListener(bookListener);
        }
    }
    
    public void addAppointmentBookListener(IAppointmentBookListener listener)
    {
        getEventAnnouncer().addAppointmentBookListener(listener);
    }
    
    public AppointmentBookAnnouncer getEventAnnouncer()
    {
        if (eventAnnouncer == null) {
            // The announcer has a null source, so its getAppointmentBook returns null; forwarded
            // events keep their own book as source.
            eventAnnouncer = new AppointmentBookAnnouncer(null);
        }
        return eventAnnouncer;
    }
    
    public List getRecurrencesBetween(Date aFirst, Date aLast)
    {
        return getRecurrencesBetween(aFirst, aLast, null);
    }
    
    public List getRecurrencesBetween(Date aFirst, Date aLast, Goal aGoal)
    {
        // A single book's result is returned as is; with zero or several books a new list is
        // built, so an empty shelf yields an empty list.
        if (books.size() == 1) {
            return ((AppointmentBook)books.get(0)).getRecurrencesBetween(aFirst, aLast, aGoal);
        } else {
            List recurrences = new ArrayList();

            Iterator iter = getBooks().iterator();
            while (iter.hasNext()) {
                AppointmentBook aBook = (AppointmentBook)iter.next();
                recurrences.addAll(aBook.getRecurrencesBetween(aFirst, aLast, aGoal));
            }

            return recurrences;
        }
    }

    
    public List getBooks()
    {
        return books;
    }
    
    public int getCount()
    {
        return books.size();
    }
        
    /**
     * The first book added, at index 0, counts as the default; an empty shelf gives null.
     */
    public AppointmentBook getDefaultBook()
    {
        if (getCount() > 0) {
            return (AppointmentBook)getBooks().get(0);
        } else {
            return null;
        }
    }
    
    public SortedSet getOccurrencesBetween(Date aFirst, Date aLast)
    {
        return getOccurrencesBetween(aFirst, aLast, null);
    }
    
    public SortedSet getOccurrencesBetween(Date aFirst, Date aLast, Goal aGoal)
    {
        if (books.size() == 1) {
            return ((AppointmentBook)books.get(0)).getOccurrencesBetween(aFirst, aLast, aGoal);
        } else {
            // The TreeSet keeps the merged occurrences in their natural order, and occurrences
            // that compare as equal across books are kept only once.
            SortedSet occurrences = new TreeSet();

            Iterator iter = getBooks().iterator();
            while (iter.hasNext()) {
                AppointmentBook aBook = (AppointmentBook)iter.next();
                occurrences.addAll(aBook.getOccurrencesBetween(aFirst, aLast, aGoal));
            }

            return occurrences;
        }
    }

    
    /**
     * One entry per book, in shelf order.
     */
    public List getRootGoals()
    {
        List goals = new ArrayList();

        Iterator iter = getBooks().iterator();
        while (iter.hasNext()) {
            AppointmentBook aBook = (AppointmentBook)iter.next();
            goals.add(aBook.getRootGoal());
        }

        return goals;
    }
    
    public List getTaskRecurrences()
    {
        return getTaskRecurrences(null);
    }
    
    public List getTaskRecurrences(Goal aGoal)
    {
        // Same single-book shortcut and concatenation as getRecurrencesBetween.
        if (books.size() == 1) {
            return ((AppointmentBook)books.get(0)).getTaskRecurrences(aGoal);
        } else {
            List tasks = new ArrayList();

            Iterator iter = getBooks().iterator();
            while (iter.hasNext()) {
                AppointmentBook aBook = (AppointmentBook)iter.next();
                tasks.addAll(aBook.getTaskRecurrences(aGoal));
            }

            return tasks;
        }
    }

    /**
     * Does not create the announcer, so the answer is false before any listener has been
     * registered.
     */
    public boolean isAppointmentBookListener(IAppointmentBookListener aListener)
    {
        return eventAnnouncer != null && eventAnnouncer.isAppointmentBookListener(aListener);
    }
    
    public boolean isEmpty()
    {
        return books.isEmpty();
    }
    
    /**
     * List.remove drops only the first match, while the listener is removed from the book either
     * way.
     */
    public void remove(AppointmentBook theBook)
    {
        books.remove(theBook);
        theBook.removeAppointmentBookListener(bookListener);
    }
    
    /**
     * Does nothing when no announcer exists yet, since no listener can have been registered.
     */
    public void removeAppointmentBookListener(IAppointmentBookListener listener)
    {
        if (eventAnnouncer != null) {
            eventAnnouncer.removeAppointmentBookListener(listener);
        }
    }
}
