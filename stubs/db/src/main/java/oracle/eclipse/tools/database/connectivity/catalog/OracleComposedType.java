/* Stand-in for the sibling database plug-in's catalog class OracleComposedType: a user-defined type (composite or enumerated) of a schema. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleComposedType extends CatalogObject {

    public OracleComposedType(String name) {
        super(name);
    }
}
