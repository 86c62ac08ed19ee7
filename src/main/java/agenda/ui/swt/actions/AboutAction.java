/*
 * Menu action that shows the about dialog over the currently active shell, then closes it; the &
 * in the label marks the mnemonic character.
 */
package agenda.ui.swt.actions;

import agenda.ui.swt.windows.AboutDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class AboutAction extends Action {

    public AboutAction() {
        super("&About...");
        setToolTipText("Get information about the application");
    }

    public void run() {
        AboutDialog dialog = new AboutDialog(Display.getCurrent().getActiveShell());
        dialog.open();
        dialog.close();
    }

}
