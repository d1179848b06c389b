/* Stand-in for the sibling database plug-in's catalog class OraclePublicSynonym: a public synonym (PostgreSQL has none). */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OraclePublicSynonym extends CatalogObject {

    public OraclePublicSynonym(String name) {
        super(name);
    }
}
