/* Stand-in for the sibling database plug-in's catalog class OracleSequence: a sequence of a schema. */
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleSequence extends CatalogObject {

    public OracleSequence(String name) {
        super(name);
    }
}
