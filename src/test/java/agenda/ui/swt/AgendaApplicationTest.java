/*
 * Starts the whole program against a database in a fresh temporary folder and drives its main
 * window through menu items. A timer started before each test fires every 50 ms until closeWindows
 * clears watching. Each time, it records every visible dialog into dialogs and then presses its OK
 * button. start() must run before choose() or any dialog check, because both rely on mainShell.
 */
package agenda.ui.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import agenda.model.AgendaDatabase;
import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.model.dbo.ReminderEvent;
import agenda.model.dbo.User;

import cc.thingamajig.ojb.ODMGEditingContext;
import cc.thingamajig.swt.controller.Application;
import cc.thingamajig.util.calendar.Duration;
import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program on the test's thread, answering each dialog it opens with OK and keeping what
 * the dialog showed.
 */
public class AgendaApplicationTest
{
    /**
     * Each test gets an empty folder, so the first start() of a test creates the database there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Display display;
    /**
     * One list per answered dialog: first where it sat, then the texts collect() gathered in
     * widget order.
     */
    private List dialogs = new ArrayList();
    private Shell mainShell;
    /**
     * Cleared in closeWindows so the timer stops scanning and re-arming itself.
     */
    private boolean watching = true;

    @Before
    public void answerDialogs()
    {
        // Runnables given to timerExec run only while this display dispatches events on the thread
        // that created it, here the test's thread.
        display = Display.getDefault();
        display.timerExec(50, new Runnable() {
            public void run()
            {
                Shell[] shells = display.getShells();
                for (int i = 0; i < shells.length && watching; i++) {
                    Button ok = (Button) find(shells[i], "OK");
                    // Shells that are hidden, or that have no button labelled exactly OK, are left
                    // alone.
                    if (shells[i].isVisible() && ok != null) {
                        List shown = new ArrayList();
                        // The first entry records whether the dialog's parent is the main window,
                        // which the about test checks.
                        shown.add(shells[i].getParent() == mainShell ? "over the main window" : "elsewhere");
                        collect(shells[i], shown);
                        dialogs.add(shown);
                        // Sending Selection runs the button's listeners as a click would.
                        ok.notifyListeners(SWT.Selection, new Event());
                    }
                }
                if (watching) {
                    // Re-arming keeps the scan running every 50 ms for dialogs opened later.
                    display.timerExec(50, this);
                }
            }
        });
    }

    @After
    public void closeWindows()
    {
        // Cleared before the shells are disposed, so a pending timer run stops scanning and does
        // not re-arm.
        watching = false;
        Shell[] shells = display.getShells();
        for (int i = 0; i < shells.length; i++) {
            shells[i].dispose();
        }
    }

    /**
     * The texts of the shell and its labels, and "[image]" for each label with an image.
     */
    private static void collect(Control control, List texts)
    {
        // A Shell is also a Composite, so after its title the second if walks its children as
        // well; texts follow the order of getChildren, depth first.
        if (control instanceof Shell) {
            texts.add(((Shell) control).getText());
        } else if (control instanceof Label) {
            texts.add(((Label) control).getImage() != null ? "[image]" : ((Label) control).getText());
        } else if (control instanceof StyledText) {
            texts.add(((StyledText) control).getText());
        }
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++) {
                collect(children[i], texts);
            }
        }
    }

    private static Control find(Control control, String buttonText)
    {
        // Depth-first search that returns the first button whose text equals buttonText exactly,
        // ampersands included, or null when there is none.
        if (control instanceof Button && ((Button) control).getText().equals(buttonText)) {
            return control;
        }
        Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
        for (int i = 0; i < children.length; i++) {
            Control found = find(children[i], buttonText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private AgendaApplication start() throws Exception
    {
        AgendaApplication application = new AgendaApplication();
        assertTrue(application.start(folder.getRoot()));
        // The main shell is the active one, or the first shell when none is active.
        mainShell = display.getActiveShell() != null ? display.getActiveShell() : display.getShells()[0];
        return application;
    }

    private void choose(String menu, String item)
    {
        // Menu titles must match exactly but items only by prefix; when nothing matches, nothing
        // is selected.
        MenuItem[] menus = mainShell.getMenuBar().getItems();
        for (int i = 0; i < menus.length; i++) {
            if (menus[i].getText().equals(menu)) {
                MenuItem[] items = menus[i].getMenu().getItems();
                for (int j = 0; j < items.length; j++) {
                    if (items[j].getText().startsWith(item)) {
                        items[j].notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
            }
        }
    }

    private ODMGEditingContext storedContext()
    {
        return (ODMGEditingContext) AgendaApplication.getDatabase(folder.getRoot()).getEditingContext();
    }

    @Test
    public void createsTheDatabaseWithAUserAndABookOnceAndOpensTheMainWindow() throws Exception
    {
        // Starting and stopping once must create the database at schema version 1.0. The second
        // start must reuse it without adding a second user or book.
        start().stop();
        AgendaDatabase database = AgendaApplication.getDatabase(folder.getRoot());
        assertTrue(database.exists());
        assertEquals("1.0", database.getVersionRegistry().getVersion("schema"));

        start();
        assertEquals("Agenda", mainShell.getText());
        assertSame(Application.getInstance().getIcon(), mainShell.getImage());
        assertEquals(1, storedContext().fetchAll(User.class).size());
        assertEquals(1, storedContext().fetchAll(AppointmentBook.class).size());
        // The single user is named after the account running the program.
        assertEquals(System.getProperty("user.name"), ((User) storedContext().fetchAll(User.class).get(0)).getName());
    }

    @Test
    public void helpAboutShowsTheApplicationsNameVersionBuildAndCredits() throws Exception
    {
        start();
        choose("&Help", "&About");

        // The build date is formatted in the current locale's long style, as the about dialog
        // shows it.
        String buildDate = DateFormat.getDateInstance(DateFormat.LONG).format(new GregorianCalendar(2006, 11, 14).getTime());
        List shown = (List) dialogs.get(0);
        assertEquals(Arrays.asList(new String[] { "over the main window", "About Agenda", "[image]", " Widgetworks presents ",
            " Agenda ", "", "Version 1.1.0 \u2014 " + buildDate, "Build number 275", "" }), shown.subList(0, 9));
        assertTrue(((String) shown.get(9)).startsWith("\nConceived, designed, and written by Alex Sample."));
        // Answering the about dialog must leave the main window open.
        assertFalse(mainShell.isDisposed());
    }

    @Test
    public void fileExitStopsTheApplication() throws Exception
    {
        AgendaApplication application = start();
        // run() blocks in the event loop, so Exit is chosen from a queued runnable that the loop
        // itself executes. run returning at all shows that Exit stopped it.
        display.asyncExec(new Runnable() {
            public void run()
            {
                choose("&File", "E&xit");
            }
        });
        application.run();
        assertTrue(mainShell.isDisposed());
    }

    @Test
    public void aFailedFetchOfOccurrencesIsReportedAndListsNone() throws Exception
    {
        start();
        AgendaDatabase database = AgendaApplication.getDatabase(folder.getRoot());
        AppointmentBook book = (AppointmentBook) ((ODMGEditingContext) database.getEditingContext())
            .fetchAll(AppointmentBook.class).get(0);
        // Dropping the table makes the next occurrence query fail. The book must then report the
        // failure in a dialog whose title, entry 1 of the list, is Error, and return an empty
        // list.
        database.executeUpdate(new ByteArrayInputStream("DROP TABLE Recurrence CASCADE".getBytes()));
        assertEquals(0, book.getOccurrencesBetween(new Date(0), new Date()).size());
        assertEquals("Error", ((List) dialogs.get(0)).get(1));
    }

    /**
     * The reminder of an appointment of a goal with a 15-minute reminder period, made due now.
     */
    private ReminderEvent dueReminder(AppointmentBook book, String title, Date start)
    {
        // Uses the book's own context so the reminder is saved into the database the program
        // opens.
        ODMGEditingContext ec = (ODMGEditingContext) book.getEditingContext();
        Goal goal = new Goal(ec, book.getRootGoal(), title);
        Appointment appointment = book.createAppointment(start, new Duration(1, 0, 0), title, goal);
        ec.saveAllChanges();
        goal.setReminderPeriod(new TimePeriod(TimeInterval.Minute, 15));
        ec.saveAllChanges();
        // The event's times are overwritten afterwards: the event at start and the reminder a
        // minute ago, so the event is due when the program starts.
        ReminderEvent event = (ReminderEvent) appointment.getFirstRecurrence().getReminder().getReminderEvents().get(0);
        event.setEventTime(start);
        event.setReminderTime(new Date(System.currentTimeMillis() - 60 * 1000));
        ec.saveAllChanges();
        return event;
    }

    @Test
    public void dueRemindersAreShownOnceWhenTheProgramStarts() throws Exception
    {
        // The first run creates the database, and stopping it lets the reminders be stored before
        // the second start shows them.
        start().stop();
        AppointmentBook book = (AppointmentBook) storedContext().fetchAll(AppointmentBook.class).get(0);
        Date soon = new Date(System.currentTimeMillis() + 10 * 60 * 1000);
        Date past = new Date(System.currentTimeMillis() - 30 * 60 * 1000);
        // One event still ahead and one already past; the past one is shown as missed. The
        // ampersand is doubled in the shown text because an SWT label treats a single & as a
        // mnemonic.
        dueReminder(book, "Call Bob & Ann", soon);
        dueReminder(book, "Lunch", past);

        start();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        // Exactly two dialogs means each reminder was shown once. The empty due list checked
        // afterwards shows neither is due any more.
        assertEquals(2, dialogs.size());
        assertEquals(Arrays.asList(new String[] { "Reminder", "[image]", "Reminder: Call Bob && Ann at " + format.format(soon) }),
            ((List) dialogs.get(0)).subList(1, 4));
        assertEquals(Arrays.asList(new String[] { "Missed Reminder", "[image]", "Missed Reminder: Lunch at " + format.format(past) }),
            ((List) dialogs.get(1)).subList(1, 4));
        User user = (User) storedContext().fetchAll(User.class).get(0);
        assertEquals(0, ReminderEvent.getDueReminderEvents(user).size());
    }
}
