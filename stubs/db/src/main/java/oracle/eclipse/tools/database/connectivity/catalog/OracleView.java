/* Stand-in for the sibling database plug-in's catalog class OracleView: a view with its columns and
   (instead-of) triggers, listed among the schema's tables. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleView extends CatalogTable {

    OracleView(OracleSchema schema, String name) {
        super(schema, name);
    }
}
