/* Stand-in for the sibling database plug-in's catalog objects: the common part of every named object
   read from the database's catalog. */
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

public abstract class CatalogObject implements SQLObject {

    private final String name;

    protected CatalogObject(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
