/*
 * Menu action whose run stops the shared application instance; the & in the label makes x the
 * mnemonic.
 */
package agenda.ui.swt.actions;

import cc.thingamajig.swt.controller.Application;

import org.eclipse.jface.action.Action;

public class QuitAction extends Action {

    public QuitAction() {
        super("E&xit");
        setToolTipText("Exit the application");
    }

    public void run() {
        Application.getInstance().stop();
    }

}
