/* Stand-in for the sibling database plug-in's catalog class OracleRecycleBinObject: a dropped object kept in the recycle bin (PostgreSQL has none). */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleRecycleBinObject extends CatalogObject {

    public OracleRecycleBinObject(String name) {
        super(name);
    }
}
