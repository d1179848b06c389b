/* Stand-in for the sibling database plug-in's catalog class OracleDirectory: a directory object (PostgreSQL has none). */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleDirectory extends CatalogObject {

    public OracleDirectory(String name) {
        super(name);
    }
}
