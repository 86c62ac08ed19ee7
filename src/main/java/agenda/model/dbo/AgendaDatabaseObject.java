package agenda.model.dbo;

import cc.thingamajig.ojb.DatabaseBean;
import cc.thingamajig.ojb.EditingContext;

import java.util.Date;

abstract public class AgendaDatabaseObject extends DatabaseBean {

  private boolean
    autoRelationshipUpdateEnabled = true;

  private Date
    created,
    deleted,
    modified;

  protected AgendaDatabaseObject() {
    super();
  }

  public AgendaDatabaseObject( EditingContext editingContext ) {
    super( editingContext );
    this.created = new Date( System.currentTimeMillis() );
    this.modified = new Date( System.currentTimeMillis() );
  }

  /**
   * A clone starts out not deleted and gets its own modified Date. endUpdate changes that Date in
   * place, so a shared instance would move both objects' timestamps.
   */
  public Object clone() {
    AgendaDatabaseObject clone = ( AgendaDatabaseObject ) super.clone();
    clone.deleted = null;
    clone.modified = new Date();
    return clone;
  }

  /**
   * Marks this object as deleted.
   */
  public void delete() {
    setDeleted( true );
  }

  /**
   * Deletes this object from the database.
   */
  public void deleteFromDatabase() {
    super.delete();
  }

  /**
   * @see cc.thingamajig.ojb.DatabaseBean#endUpdate()
   */
  public void endUpdate() {
    // The modified Date is changed in place, so it must already be set. Objects made with the
    // no-argument constructor need it filled before their first update.
    this.modified.setTime( System.currentTimeMillis() );
    super.endUpdate();
  }

  public Date getCreated() {
    return this.created;
  }

  public Date getDeleted() {
    return this.deleted;
  }

  public Date getModified() {
    return this.modified;
  }

  /**
   * Returns true if bidirectional relationships between model objects
   * will automatically be managed when relationship properties are set.
   */
  public boolean isAutoRelationshipUpdateEnabled() {
    return autoRelationshipUpdateEnabled;
  }

  /**
   * Indicates whether or not this object is "deleted".
   * @return true if this object is "deleted".
   */
  public boolean isDeleted() {
    return this.deleted != null;
  }

  /**
   * Sets whether or not bidirectional relationships between model objects
   * will be maintained automatically.
   */
  public void setAutoRelationshipUpdateEnabled( boolean autoRelationshipUpdateEnabled ) {
    this.autoRelationshipUpdateEnabled = autoRelationshipUpdateEnabled;
  }

  /**
   * Toggles whether or not this object is deleted.
   * @param isDeleted true if this object is deleted.
   */
  public void setDeleted( boolean isDeleted ) {
    // Only a real change of state is applied, so deleting an object that is already deleted keeps
    // its original delete date.
    if ( isDeleted() != isDeleted ) {
      setDeleted( isDeleted ? new Date() : null );
    }
  }

  /**
   * Sets the delete date (null if the object is not deleted).
   */
  public void setDeleted( Date deleteDate ) {
    // The identity test covers both values being null. Otherwise a null current value, or one not
    // equal to the new one, counts as a change. The update brackets the assignment, and the event
    // carrying the old value follows it.
    if ( this.deleted != deleteDate && ( this.deleted == null || ! this.deleted.equals( deleteDate ) ) ) {
      Date oldValue = this.deleted;
      beginUpdate();
      this.deleted = deleteDate;
      endUpdate();
      postPropertyChange( "deleted", oldValue, deleteDate );
    }
  }

  /**
   * Sets the modification date.
   */
  public void setModified( Date modifyDate ) {
    if ( this.modified != modifyDate && ( this.modified == null || ! this.modified.equals( modifyDate ) ) ) {
      Date oldValue = this.modified;
      beginUpdate();
      endUpdate();
      // Set after endUpdate, which stamps the current time, and copied, as endUpdate changes the
      // stored Date in place.
      this.modified = ( Date ) modifyDate.clone();
      postPropertyChange( "modified", oldValue, modifyDate );
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    String nameOfClass = getClass().getName();
    int idx = nameOfClass.lastIndexOf( '.' );
    if ( idx != -1 ) {
      nameOfClass = nameOfClass.substring( idx + 1 );
    }
    return ( isDeleted() ? "***DELETED*** " : "" ) +
      nameOfClass + " " + getId();
  }
}
