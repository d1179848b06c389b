/* Stand-in for the sibling database plug-in's catalog tables: the common part of tables and views,
   whose columns and triggers are read from the database's catalog on first use and on refresh. */
package oracle.eclipse.tools.database.connectivity.catalog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import oracle.eclipse.tools.database.connectivity.actions.IOracleColumnRefresher;
import oracle.eclipse.tools.database.connectivity.actions.IOracleTriggerRefresher;

import org.eclipse.datatools.modelbase.sql.constraints.Constraint;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public abstract class CatalogTable extends CatalogObject implements Table, IOracleColumnRefresher, IOracleTriggerRefresher {

    static final String OF_TABLE = " join pg_class c on c.oid = %s join pg_namespace n on n.oid = c.relnamespace"
            + " where n.nspname = ? and c.relname = ?";
    private static final String COLUMNS = "select a.attname from pg_attribute a" + String.format(OF_TABLE, "a.attrelid")
            + " and a.attnum > 0 and not a.attisdropped order by a.attnum";
    private static final String TRIGGERS = "select t.tgname from pg_trigger t" + String.format(OF_TABLE, "t.tgrelid")
            + " and not t.tgisinternal order by 1";

    protected final OracleSchema schema;
    private EList<Column> columns;
    private EList<Trigger> triggers;

    protected CatalogTable(OracleSchema schema, String name) {
        super(name);
        this.schema = schema;
    }

    @Override
    public synchronized EList<Column> getColumns() {
        if (columns == null) {
            refreshColumns();
        }
        return columns;
    }

    @Override
    public synchronized void refreshColumns() {
        columns = reload(columns, Column.class, COLUMNS, ColumnObject::new);
    }

    @Override
    public synchronized EList<Trigger> getTriggers() {
        if (triggers == null) {
            refreshTrigger();
        }
        return triggers;
    }

    @Override
    public synchronized void refreshTrigger() {
        triggers = reload(triggers, Trigger.class, TRIGGERS, TriggerObject::new);
    }

    /* Reads the objects of this table that the query names, keeping the objects already known by name. */
    <T> EList<T> reload(EList<T> list, Class<T> kind, String sql, Function<String, T> make) {
        EList<T> result = list != null ? list : new BasicEList<>();
        sync(result, kind, schema.database().names(sql, schema.getName(), getName()), make);
        return result;
    }

    /* Replaces the objects of one kind in the list by those named, in that order, keeping known ones. */
    static <T> void sync(List<T> list, Class<? extends T> kind, List<String> names, Function<String, ? extends T> make) {
        Map<String, T> old = new HashMap<>();
        for (Iterator<T> it = list.iterator(); it.hasNext();) {
            T o = it.next();
            if (kind.isInstance(o)) {
                old.put(((SQLObject) o).getName(), o);
                it.remove();
            }
        }
        for (String name : names) {
            T o = old.get(name);
            list.add(o != null ? o : make.apply(name));
        }
    }

    static class ColumnObject extends CatalogObject implements Column {
        ColumnObject(String name) {
            super(name);
        }
    }

    static class TriggerObject extends CatalogObject implements Trigger {
        TriggerObject(String name) {
            super(name);
        }
    }

    static class ConstraintObject extends CatalogObject implements Constraint {
        ConstraintObject(String name) {
            super(name);
        }
    }
}
