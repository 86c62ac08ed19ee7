/*
 * Presents a due reminder as a modal SWT information dialog naming the recurrence's title and
 * start time.
 */
package agenda.model.dbo;

import cc.thingamajig.ojb.EditingContext;

import java.text.DateFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class WindowReminder extends Reminder {
   WindowReminder() {}

   public WindowReminder(EditingContext parentContext, Recurrence recurrence) {
      super(parentContext, recurrence);
   }

   /**
    * Must run on the SWT UI thread, since Display.getCurrent() has a display only there.
    */
   public void run(boolean missed) {
      String title = missed ? "Missed Reminder" : "Reminder";
      Recurrence recurrence = getRecurrence();
      DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
      // A single & marks a mnemonic in SWT labels, so each is doubled to show it literally.
      String message = (title + ": " + recurrence.getTitle() + " at " + dateFormat.format(recurrence.getStart()))
            .replaceAll("&", "&&");
      MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(), title, null, message,
            MessageDialog.INFORMATION, new String[] { "OK" }, 0);
      dialog.create();
      // Brings the dialog to the front even if the application is not active.
      dialog.getShell().forceActive();
      dialog.open();
      dialog.close();
   }
}
