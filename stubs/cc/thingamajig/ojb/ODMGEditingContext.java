/*
 * Stand-in for ODMGEditingContext of the maker's cc.thingamajig support library, which no registry serves.
 * Written from its callers in Agenda.
 */
package cc.thingamajig.ojb;

import java.util.List;

import org.apache.ojb.broker.PersistenceBrokerException;
import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.util.collections.ManageableArrayList;
import org.odmg.QueryException;

/**
 * An editing context that reports failed fetches the way OJB's ODMG layer does.
 */
public class ODMGEditingContext extends EditingContext
{
    public ODMGEditingContext(Database database)
    {
        super(database);
    }

    /**
     * @return every stored object of the class.
     */
    public List fetchAll(Class objectClass) throws QueryException
    {
        try {
            return (List) fetch(ManageableArrayList.class, QueryFactory.newQuery(objectClass, (Criteria) null));
        } catch (PersistenceBrokerException e) {
            throw new QueryException(e.toString());
        }
    }
}
