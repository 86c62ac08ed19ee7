/*
 * Stand-in for DateChooser of the maker's cc.thingamajig support library, which no registry
 * serves. Written from its callers in Agenda; SWT's DateTime does the work.
 */
package cc.thingamajig.swt.widgets;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * A month calendar to pick a day from.
 */
public class DateChooser extends Composite
{
    private DateTime dateTime;

    public DateChooser(Composite parent, int style)
    {
        super(parent, style);
        setLayout(new FillLayout());
        dateTime = new DateTime(this, SWT.CALENDAR);
    }

    /**
     * @return the start of the chosen day.
     */
    public Date getSelectedDate()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        return calendar.getTime();
    }

    /**
     * A null date leaves the chosen day as it is.
     */
    public void setSelectedDate(Date date)
    {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
