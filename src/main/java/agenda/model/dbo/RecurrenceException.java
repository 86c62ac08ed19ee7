package agenda.model.dbo;

import cc.thingamajig.ojb.EditingContext;

import java.util.Date;
import java.util.List;

/**
 * One excluded date of a Recurrence. recurrenceId mirrors the linked recurrence and is 0 when
 * detached.
 */
public class RecurrenceException 
   extends AgendaDatabaseObject
{
   private int recurrenceId;
   private Date exceptionDate;
   Recurrence recurrence;
   
    /**
     * Constructor for the RecurrenceException object
     */
    RecurrenceException()
    {
    }
   
    public RecurrenceException(EditingContext editingContext, Date exceptionDate, Recurrence recurrence)
    {
        super(editingContext);
        // The date is copied, and a null date throws. setRecurrence also adds this exception to
        // the recurrence's list.
        this.exceptionDate = (Date) exceptionDate.clone();
        setRecurrence(recurrence);
    }
   
    /** 
     * Gets the exceptionDate attribute of the RecurrenceException object
     * 
     * @return   The exceptionDate value
     */
    public Date getExceptionDate()
    {
        return exceptionDate;
    }
    
    /** 
     * Gets the recurrence attribute of the RecurrenceException object
     * 
     * @return   The recurrence value
     */
    public Recurrence getRecurrence()
    {
        return recurrence;
    }
    
    /** 
     * Sets the exceptionDate attribute of the RecurrenceException object
     * 
     * @param date   The new exceptionDate value
     */
    public void setExceptionDate(Date date)
    {
        if (this.exceptionDate != date
         && (this.exceptionDate == null || !this.exceptionDate.equals(date)) )
        {
            Date old = this.exceptionDate;
            beginUpdate();
            this.exceptionDate = (date != null)
               ? (Date) date.clone()
               : null;
            endUpdate();
            // Unlike the Recurrence setters, this posts the stored copy.
            postPropertyChange("exceptionDate", old, this.exceptionDate);
        }
    }
    
    /** 
     * Sets the recurrence attribute of the RecurrenceException object
     * 
     * @param recurrence   The new recurrence value
     */
    public void setRecurrence(Recurrence recurrence)
    {
        // Identity comparison: relinking to the same recurrence object does nothing.
        if (this.recurrence != recurrence)
        {
            if (isAutoRelationshipUpdateEnabled() && this.recurrence != null) 
            {
                // This removal changes the recurrence's list in place, so callers moving
                // exceptions iterate over a copy.
                this.recurrence.getExceptions().remove(this);
            }
           
            Recurrence old = this.recurrence;
            beginUpdate();
            this.recurrence = recurrence;
            setRecurrenceId((recurrence != null)
               ? recurrence.getId()
               : 0);
            endUpdate();
            if (isAutoRelationshipUpdateEnabled() && this.recurrence != null) 
            {
                List list = this.recurrence.getExceptions();
                // Guards against a duplicate entry when the list already holds this exception.
                if (!list.contains(this))
                {
                    list.add(this);
                }
            }
           
            postPropertyChange("recurrence", old, this.recurrence);
        }
    }
    
    /** 
     * Gets the recurrenceId attribute of the RecurrenceException object
     * 
     * @return   The recurrenceId value
     */
    public int getRecurrenceId()
    {
        return recurrenceId;
    }
    
    private void setRecurrenceId(int id)
    {
        this.recurrenceId = id;
    }
}
