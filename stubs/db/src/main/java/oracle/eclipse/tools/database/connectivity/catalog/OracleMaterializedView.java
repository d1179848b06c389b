/* Stand-in for the sibling database plug-in's catalog class OracleMaterializedView: a materialized view of a schema. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleMaterializedView extends CatalogObject {

    public OracleMaterializedView(String name) {
        super(name);
    }
}
