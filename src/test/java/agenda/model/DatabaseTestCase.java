package agenda.model;

import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.User;
import agenda.ui.swt.actions.OpenDatabaseOperation;

import cc.thingamajig.ojb.DatabasePlatform;
import cc.thingamajig.ojb.DatabaseServer;
import cc.thingamajig.ojb.ODMGEditingContext;
import cc.thingamajig.util.resources.ResourceCollection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Each test gets a new database in a folder of its own, opened the way the program opens it, on a
 * thread with an SWT display (the model makes colors).
 */
public abstract class DatabaseTestCase
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected DatabaseServer server;
    protected AgendaDatabase database;
    protected ODMGEditingContext ec;

    @BeforeClass
    public static void createDisplay()
    {
        Display.getDefault();
    }

    @Before
    public void createDatabase() throws Exception
    {
        server = new DatabaseServer(DatabasePlatform.HSQLDB, "file:" + folder.getRoot() + "/agenda");
        database = open();
        ec = (ODMGEditingContext) database.getEditingContext();
    }

    /**
     * Opens the database, creating it when it does not exist yet.
     */
    protected AgendaDatabase open() throws Exception
    {
        AgendaDatabase database = new AgendaDatabase(server);
        new OpenDatabaseOperation(database, new ResourceCollection(AgendaDatabase.class), true, false)
            .run(new NullProgressMonitor());
        return database;
    }

    /**
     * @return a new editing context on the database as it is stored.
     */
    protected ODMGEditingContext reopen() throws Exception
    {
        return (ODMGEditingContext) open().getEditingContext();
    }

    /**
     * @param month 0 for January, as in java.util.Calendar.
     */
    protected static Date date(int year, int month, int day, int hour, int minute)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    /**
     * A book of a new user, both inserted in ec.
     */
    protected AppointmentBook newBook(String userName)
    {
        User user = new User(ec, userName, "");
        user.insert();
        AppointmentBook book = new AppointmentBook(ec, user);
        book.insert();
        return book;
    }

    /**
     * @return the starts of IAppointmentOccurrences, in the collection's order.
     */
    protected static List starts(Collection occurrences)
    {
        List starts = new ArrayList();
        for (Iterator iter = occurrences.iterator(); iter.hasNext();) {
            starts.add(((IAppointmentOccurrence) iter.next()).getStart());
        }
        return starts;
    }
}
