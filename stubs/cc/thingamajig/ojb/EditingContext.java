/*
 * Stand-in for EditingContext of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda; OJB's PersistenceBroker does the work.
 */
package cc.thingamajig.ojb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.ojb.broker.PBLifeCycleEvent;
import org.apache.ojb.broker.PBLifeCycleListener;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerException;
import org.apache.ojb.broker.PersistenceBrokerFactory;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.util.logging.LoggerFactory;
import org.apache.ojb.broker.util.sequence.SequenceManagerException;

/**
 * A working set of database objects over one PersistenceBroker. It keeps the objects inserted,
 * changed and deleted since the last save, and saveAllChanges writes them in one transaction.
 * Objects loaded through it belong to it, and their initPostDatabaseLoad runs once, after the
 * fetch that loaded them.
 */
public class EditingContext
{
    private static final int BEGUN = 0;
    private static final int CANCELED = 1;
    private static final int COMMITTED = 2;

    private PersistenceBroker broker;
    /**
     * The objects inserted or changed since the last save: either way they are written whole.
     */
    private Set written = new LinkedHashSet();
    private Set deleted = new LinkedHashSet();
    private List loaded = new ArrayList();
    private List listeners = new ArrayList();

    public EditingContext(Database database)
    {
        broker = PersistenceBrokerFactory.createPersistenceBroker(database.getPBKey());
        broker.addListener(new PBLifeCycleListener() {
            public void afterLookup(PBLifeCycleEvent event)
            {
                Object target = event.getTarget();
                if (target instanceof DatabaseObject && ((DatabaseObject) target).getEditingContext() == null) {
                    ((DatabaseObject) target).setEditingContext(EditingContext.this);
                    loaded.add(target);
                }
            }

            public void beforeInsert(PBLifeCycleEvent event) { }
            public void afterInsert(PBLifeCycleEvent event) { }
            public void beforeUpdate(PBLifeCycleEvent event) { }
            public void afterUpdate(PBLifeCycleEvent event) { }
            public void beforeDelete(PBLifeCycleEvent event) { }
            public void afterDelete(PBLifeCycleEvent event) { }
        }, true);
    }

    public void addEditingContextListener(EditingContextListener listener)
    {
        listeners.add(listener);
    }

    /**
     * @param collectionClass the ManageableCollection class to fill with the results.
     */
    public Object fetch(Class collectionClass, Query query)
    {
        Object result = broker.getCollectionByQuery(collectionClass, query);
        while (!loaded.isEmpty()) {
            ((DatabaseObject) loaded.remove(0)).initPostDatabaseLoad();
        }
        return result;
    }

    public void logDebug(String message)
    {
        LoggerFactory.getLogger(EditingContext.class).debug(message);
    }

    public void removeEditingContextListener(EditingContextListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Writes every pending change in one transaction, then tells the listeners. On failure the
     * transaction is rolled back, the listeners hear it was canceled and the error is thrown.
     */
    public void saveAllChanges()
    {
        Set toStore = new LinkedHashSet(written);
        toStore.removeAll(deleted);
        List toDelete = new ArrayList(deleted);
        written.clear();
        deleted.clear();

        fireTransactionEvent(BEGUN);
        try {
            broker.beginTransaction();
            for (Iterator iter = toStore.iterator(); iter.hasNext();) {
                broker.store(iter.next());
            }
            for (Iterator iter = toDelete.iterator(); iter.hasNext();) {
                broker.delete(iter.next());
            }
            broker.commitTransaction();
        } catch (PersistenceBrokerException e) {
            if (broker.isInTransaction()) {
                broker.abortTransaction();
            }
            fireTransactionEvent(CANCELED);
            throw e;
        }
        fireTransactionEvent(COMMITTED);
    }

    void delete(DatabaseObject object)
    {
        deleted.add(object);
    }

    void insert(DatabaseObject object)
    {
        written.add(object);
    }

    /**
     * @return a key that no stored object of that class has, from OJB's sequence manager.
     */
    int newId(DatabaseObject object)
    {
        try {
            return ((Number) broker.serviceSequenceManager().getUniqueValue(
                broker.getClassDescriptor(object.getClass()).getPkFields()[0])).intValue();
        } catch (SequenceManagerException e) {
            throw new PersistenceBrokerException(e);
        }
    }

    void objectChanged(DatabaseObject object)
    {
        written.add(object);
    }

    /**
     * Listeners may add or remove listeners, or save again, while they are told.
     */
    private void fireTransactionEvent(int type)
    {
        EditingContextEvent event = new EditingContextEvent(this);
        for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
            EditingContextListener listener = (EditingContextListener) iter.next();
            if (type == BEGUN) {
                listener.transactionBegun(event);
            } else if (type == CANCELED) {
                listener.transactionCanceled(event);
            } else {
                listener.transactionCommitted(event);
            }
        }
    }
}
