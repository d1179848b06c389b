/* Stand-in for the sibling database plug-in's IOracleColumnRefresher: a table whose columns can be read again from the database. */
package oracle.eclipse.tools.database.connectivity.actions;

public interface IOracleColumnRefresher {

    void refreshColumns();
}
