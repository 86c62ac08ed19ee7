/*
 * Stores a named version string as a database object. Each setter returns early when the value is
 * unchanged (same reference or equal); otherwise it writes the field between beginUpdate and
 * endUpdate. Unlike the other objects here, no property change is posted.
 */
package agenda.model.dbo;

import cc.thingamajig.ojb.DatabaseObject;
import cc.thingamajig.ojb.EditingContext;

public class Version extends DatabaseObject {
    private String name;
    private String version;

    protected Version() {
    }

    public Version(EditingContext parentContext) {
        super(parentContext);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setName(String name) {
        if (this.name == name || (this.name != null && this.name.equals(name)))
            return;
        beginUpdate();
        this.name = name;
        endUpdate();
    }

    public void setVersion(String version) {
        if (this.version == version
                || (this.version != null && this.version.equals(version)))
            return;
        beginUpdate();
        this.version = version;
        endUpdate();
    }
}
