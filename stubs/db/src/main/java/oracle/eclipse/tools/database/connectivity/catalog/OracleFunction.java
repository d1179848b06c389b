/* Stand-in for the sibling database plug-in's catalog class OracleFunction: a stored function of a schema. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleFunction extends CatalogObject {

    public OracleFunction(String name) {
        super(name);
    }

    public String getOracleType() {
        return "FUNCTION";
    }
}
