/*
 * Stand-in for DatabaseObject of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.ojb;

/**
 * An object stored in a database through an editing context, with an int key. A new object gets
 * its key when it is made, so that others can refer to it before it is saved.
 */
public abstract class DatabaseObject implements Cloneable
{
    private int id;
    private EditingContext editingContext;

    /**
     * For objects loaded from the database.
     */
    protected DatabaseObject()
    {
    }

    public DatabaseObject(EditingContext editingContext)
    {
        this.editingContext = editingContext;
        id = editingContext.newId(this);
    }

    /**
     * Starts a change. Nothing is kept from before it: changed objects are written whole.
     */
    public void beginUpdate()
    {
    }

    /**
     * A new unsaved object with its own key, in the same editing context.
     */
    public Object clone()
    {
        try {
            DatabaseObject clone = (DatabaseObject) super.clone();
            clone.id = editingContext.newId(clone);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Removes this object's row on the next save.
     */
    public void delete()
    {
        editingContext.delete(this);
    }

    /**
     * Ends a change: this object is written on the next save.
     */
    public void endUpdate()
    {
        editingContext.objectChanged(this);
    }

    public EditingContext getEditingContext()
    {
        return editingContext;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Writes this object on the next save.
     */
    public void insert()
    {
        editingContext.insert(this);
    }

    /**
     * Called once after this object is loaded from the database, and only then.
     */
    protected void initPostDatabaseLoad()
    {
    }

    void setEditingContext(EditingContext editingContext)
    {
        this.editingContext = editingContext;
    }
}
