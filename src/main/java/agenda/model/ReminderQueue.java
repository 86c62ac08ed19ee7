/*
 * Fires due reminders for one user and then re-arms itself at the next whole minute. runReminders
 * fetches due ReminderEvents again and again, running each reminder, advancing its time and
 * saving, until a fetch comes back empty. scheduleNextRun then uses SWT Display.timerExec to call
 * runReminders again, so the cycle starts in the constructor and repeats once a minute.
 */
package agenda.model;

import agenda.model.dbo.ReminderEvent;
import agenda.model.dbo.User;

import cc.thingamajig.util.calendar.DateCalculator;
import cc.thingamajig.util.calendar.TimeInterval;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class ReminderQueue
{
    DateCalculator calculator;
    Display display;
    User user;
    
    public ReminderQueue(User user, Display display, Calendar calendar)
    {
        this.user = user;
        this.display = display;
        this.calculator = new DateCalculator(calendar);
        runReminders();
    }
        
    protected void runReminders()
    {
        for (;;)
        {
            List items = ReminderEvent.getDueReminderEvents(user);
            Iterator iter = items.iterator();
            
            while (iter.hasNext())
            {
                ReminderEvent event = (ReminderEvent) iter.next();
                
                // A reminder counts as late when its event time plus the reminder period is
                // already before now.
                boolean late = calculator.add(event.getEventTime(), event.getReminder().getPeriod()).before(new Date());
                
                event.getReminder().run(late); 
                // Advancing the reminder time before the next fetch is what lets the outer loop
                // end, since a processed event must no longer be due.
                event.advanceReminderTime();
                event.getEditingContext().saveAllChanges();
            }
            
            if (items.size() <= 0) break;
        }
        
        scheduleNextRun();
    }
    
    protected void scheduleNextRun()
    {
        Date now = new Date();
        Date nextMinute = calculator.add(now, TimeInterval.Minute, 1);
        // Adding a minute and flooring gives the start of the next minute; at 42.5 seconds past a
        // minute, the timer waits 17,500 ms.
        Date nextTime = calculator.floor(nextMinute, TimeInterval.Minute);
        
        display.timerExec((int) (nextTime.getTime() - now.getTime()), new Runnable() { public void run() { runReminders(); } });
    }
    
}
