/* Stand-in for the sibling database plug-in's catalog class OraclePackage: a package of a schema (PostgreSQL has none). */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OraclePackage extends CatalogObject {

    public OraclePackage(String name) {
        super(name);
    }
}
