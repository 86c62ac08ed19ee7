/*
 * A stored account holding a name, a password and the list of books it owns. Each setter changes a
 * field only when the new value differs by identity and equals, wrapping the write in beginUpdate
 * and endUpdate and then posting a property change with the old and new values.
 */
package agenda.model.dbo;

import cc.thingamajig.ojb.EditingContext;

import java.util.ArrayList;
import java.util.List;

public class User extends AgendaDatabaseObject {
   private List books;
   private String name;
   private String password;

   User() {
   }

   /**
    * Starts with an empty book list; the no-argument constructor leaves books null.
    */
   public User(EditingContext parentContext, String name, String password) {
      super(parentContext);
      this.name = name;
      this.password = password;
      books = new ArrayList();
   }

   public List getBooks() {
      return books;
   }

   public String getName() {
      return name;
   }

   public String getPassword() {
      return password;
   }

   public void setName(String name) {
      if (this.name != name && (this.name == null || !this.name.equals(name))) {
         String oldName = this.name;
         beginUpdate();
         this.name = name;
         endUpdate();
         postPropertyChange("name", oldName, this.name);
      }
   }

   public void setPassword(String password) {
      if (this.password != password && (this.password == null || !this.password.equals(password))) {
         String oldPassword = this.password;
         beginUpdate();
         this.password = password;
         endUpdate();
         postPropertyChange("password", oldPassword, this.password);
      }
   }
}
