/* Stand-in for the sibling database plug-in's catalog class OracleOtherUser: another user of the database. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleOtherUser extends CatalogObject {

    public OracleOtherUser(String name) {
        super(name);
    }
}
