/*
 * Stand-in for DatabaseBean of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.ojb;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A database object whose property changes are heard by its listeners.
 */
public abstract class DatabaseBean extends DatabaseObject
{
    private PropertyChangeSupport propertyChangeSupport;

    protected DatabaseBean()
    {
    }

    public DatabaseBean(EditingContext editingContext)
    {
        super(editingContext);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    /**
     * The clone has none of this bean's listeners.
     */
    public Object clone()
    {
        DatabaseBean clone = (DatabaseBean) super.clone();
        clone.propertyChangeSupport = null;
        return clone;
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        getPropertyChangeSupport().removePropertyChangeListener(listener);
    }

    /**
     * Passes another bean's event on to this bean's listeners.
     */
    protected void firePropertyChange(PropertyChangeEvent event)
    {
        postPropertyChange(event);
    }

    protected void postPropertyChange(PropertyChangeEvent event)
    {
        getPropertyChangeSupport().firePropertyChange(event);
    }

    protected void postPropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    private PropertyChangeSupport getPropertyChangeSupport()
    {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }
}
