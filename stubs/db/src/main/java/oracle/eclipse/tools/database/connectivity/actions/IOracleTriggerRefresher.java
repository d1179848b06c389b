/* Stand-in for the sibling database plug-in's IOracleTriggerRefresher: a table whose triggers can be read again from the database. */
package oracle.eclipse.tools.database.connectivity.actions;

public interface IOracleTriggerRefresher {

    void refreshTrigger();
}
