package agenda.ui.swt;

import agenda.AgendaConstants;
import agenda.model.AgendaDatabase;
import agenda.model.Bookshelf;
import agenda.model.ReminderQueue;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.User;
import agenda.ui.swt.actions.AboutAction;
import agenda.ui.swt.actions.OpenDatabaseOperation;
import agenda.ui.swt.actions.QuitAction;

import cc.thingamajig.ojb.DatabasePlatform;
import cc.thingamajig.ojb.DatabaseServer;
import cc.thingamajig.ojb.ODMGEditingContext;
import cc.thingamajig.swt.controller.Application;
import cc.thingamajig.util.resources.ResourceCollection;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Starts Agenda: opens the agenda database kept in a folder, loads its books, shows the main window
 * and runs the reminders of the book's user until the application is stopped.
 */
public class AgendaApplication extends Application
{
    private ApplicationWindow window;

    /**
     * @param args the folder of the database; a folder in the user's home directory when none is
     *             given.
     */
    public static void main(String[] args)
    {
        File folder = args.length > 0 ? new File(args[0]) : new File(System.getProperty("user.home"), AgendaConstants.appName);
        Display display = new Display();
        AgendaApplication application = new AgendaApplication();
        if (application.start(folder)) {
            application.run();
        }
        display.dispose();
    }

    /**
     * The HSQLDB file database "agenda" in the folder, run inside this program.
     */
    static AgendaDatabase getDatabase(File folder)
    {
        return new AgendaDatabase(new DatabaseServer(DatabasePlatform.HSQLDB, "file:" + new File(folder, "agenda")));
    }

    /**
     * Opens the database, creating it with a user named after the system user and the user's book
     * when it does not exist yet, then opens the main window and starts the reminders. Must be
     * called on the display's thread.
     *
     * @return false when the database could not be opened; the error has been reported.
     */
    public boolean start(File folder)
    {
        AgendaDatabase database = getDatabase(folder);
        OpenDatabaseOperation operation = new OpenDatabaseOperation(database,
            new ResourceCollection(AgendaDatabase.class), true, false) {
            protected void loadPostEditingContextData(boolean create, ODMGEditingContext editingContext)
            {
                if (create) {
                    User user = new User(editingContext, System.getProperty("user.name"), "");
                    user.insert();
                    new AppointmentBook(editingContext, user).insert();
                    editingContext.saveAllChanges();
                }
            }
        };
        Bookshelf bookshelf = new Bookshelf();
        try {
            new ProgressMonitorDialog(null).run(false, true, operation);
            bookshelf.add((ODMGEditingContext) database.getEditingContext());
        } catch (InvocationTargetException e) {
            reportError(e.getCause());
            return false;
        } catch (Exception e) {
            reportError(e);
            return false;
        }

        window = new ApplicationWindow(null) {
            {
                addMenuBar();
            }

            protected void configureShell(Shell shell)
            {
                super.configureShell(shell);
                shell.setText(AgendaConstants.appName);
                shell.setImage(getIcon());
            }

            protected MenuManager createMenuManager()
            {
                MenuManager file = new MenuManager("&File");
                file.add(new QuitAction());
                MenuManager help = new MenuManager("&Help");
                help.add(new AboutAction());
                MenuManager menuBar = new MenuManager();
                menuBar.add(file);
                menuBar.add(help);
                return menuBar;
            }

            protected Point getInitialSize()
            {
                return new Point(640, 480);
            }
        };
        window.open();
        new ReminderQueue(bookshelf.getDefaultBook().getUser(), Display.getCurrent(), Calendar.getInstance());
        return true;
    }

    /**
     * Runs the event loop until the main window is closed.
     */
    public void run()
    {
        Display display = Display.getCurrent();
        Shell shell = window.getShell();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Closes the main window, which ends the event loop.
     */
    public void stop()
    {
        window.close();
    }
}
