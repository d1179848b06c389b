/*
 * Lists the triggers of one table: read() asks the table to refresh its triggers when it
 * implements IOracleTriggerRefresher, then returns the Trigger elements of its trigger list. The
 * parent starts null and is set only through setContainer, and container() returns it.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.actions.IOracleTriggerRefresher;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.emf.common.util.EList;

/**
 * Represents the triggers of a single table.
 * 
 */
public class DBaasOracleTriggers extends RemoteData<List<Trigger>> {

    private Table table;

    private Object parent;

    public DBaasOracleTriggers(Table table) {
        super("Cloud Database Oracle Table Triggers");

        this.table = table;
    }

    @Override
    protected List<Trigger> read() throws Exception {
        // A table that doesn't implement the refresher interface is read as it is, without a
        // refresh.
        if (table instanceof IOracleTriggerRefresher) {
            ((IOracleTriggerRefresher) table).refreshTrigger();
        }
        EList objs = table.getTriggers();

        // Copying first keeps the loop off the live EList.
        List objList = new ArrayList(objs);
        ArrayList<Trigger> triggers = new ArrayList<Trigger>();
        for (Object obj : objList) {
            if (obj instanceof Trigger) {
                triggers.add((Trigger) obj);
            }
        }
        return triggers;
    }

    public Object container() {
        return parent;
    }

    public void setContainer(Object p) {
        this.parent = p;
    }

}
