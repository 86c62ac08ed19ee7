/*
 * Stand-in for Application of the maker's cc.thingamajig support library, which no registry
 * serves. Written from its callers in Agenda.
 */
package cc.thingamajig.swt.controller;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The running program. The subclass that starts it becomes the instance.
 */
public abstract class Application
{
    private static Application instance;

    private Image icon;

    protected Application()
    {
        instance = this;
    }

    public static Application getInstance()
    {
        return instance;
    }

    /**
     * The application's art is not in the repository, so this is a blank placeholder image.
     */
    public Image getIcon()
    {
        if (icon == null) {
            icon = new Image(Display.getCurrent(), 32, 32);
        }
        return icon;
    }

    /**
     * Prints the error and, on the user interface thread, shows it in an error dialog.
     */
    public void reportError(Throwable error)
    {
        error.printStackTrace();
        Display display = Display.getCurrent();
        if (display != null) {
            MessageDialog.openError(display.getActiveShell(), "Error", error.toString());
        }
    }

    /**
     * Ends the program.
     */
    public abstract void stop();
}
