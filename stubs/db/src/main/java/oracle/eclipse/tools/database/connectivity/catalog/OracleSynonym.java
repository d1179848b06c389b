/* Stand-in for the sibling database plug-in's catalog class OracleSynonym: a synonym of a schema (PostgreSQL has none). */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleSynonym extends CatalogObject {

    public OracleSynonym(String name) {
        super(name);
    }
}
