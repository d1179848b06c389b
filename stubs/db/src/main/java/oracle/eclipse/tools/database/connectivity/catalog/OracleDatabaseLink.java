/* Stand-in for the sibling database plug-in's catalog class OracleDatabaseLink: a database link (PostgreSQL has none). */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleDatabaseLink extends CatalogObject {

    public OracleDatabaseLink(String name) {
        super(name);
    }
}
