/*
 * Hooks into Apache OJB's collection loading so that each collection query handled here also
 * requires its deleted column to be null, before the base customizer gets the query.
 */
package agenda.model;

import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.accesslayer.QueryCustomizerDefaultImpl;
import org.apache.ojb.broker.metadata.CollectionDescriptor;
import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.QueryByCriteria;

public class AgendaCollectionQueryCustomizer extends QueryCustomizerDefaultImpl
{
    public Query customizeQuery(Object pattern, PersistenceBroker persBroker, CollectionDescriptor cod, 
        QueryByCriteria queryByCriteria)
    {
        // A query may arrive without criteria; a new Criteria is created and attached so the added
        // null check becomes part of the query itself.
        Criteria criteria = queryByCriteria.getCriteria();
        if (criteria == null) {
            criteria = new Criteria();
            queryByCriteria.setCriteria(criteria);
        }
        
        criteria.addIsNull("deleted");
        
        return super.customizeQuery(pattern, persBroker, cod, queryByCriteria);
    }
}
