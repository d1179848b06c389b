/* Stand-in for the sibling database plug-in's catalog class OracleIndex: an index of a table. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleIndex extends CatalogObject {

    public OracleIndex(String name) {
        super(name);
    }
}
