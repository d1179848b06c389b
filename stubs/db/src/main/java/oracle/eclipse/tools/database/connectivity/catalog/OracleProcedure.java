/* Stand-in for the sibling database plug-in's catalog class OracleProcedure: a stored procedure of a schema. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleProcedure extends CatalogObject {

    public OracleProcedure(String name) {
        super(name);
    }
}
