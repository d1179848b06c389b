/* Stand-in for the sibling database plug-in's catalog class OracleTable: a table with its columns,
   triggers, constraints and indexes, read from the database's catalog on first use and on refresh. */
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.constraints.Constraint;
import org.eclipse.emf.common.util.EList;

public class OracleTable extends CatalogTable {

    private static final String CONSTRAINTS = "select k.conname from pg_constraint k" + String.format(OF_TABLE, "k.conrelid")
            + " order by 1";
    private static final String INDEXES = "select i.relname from pg_index x join pg_class i on i.oid = x.indexrelid"
            + String.format(OF_TABLE, "x.indrelid") + " order by 1";

    private EList<Constraint> constraints;
    private EList<OracleIndex> indexes;

    OracleTable(OracleSchema schema, String name) {
        super(schema, name);
    }

    public synchronized EList<Constraint> getConstraints() {
        if (constraints == null) {
            refreshConstraints();
        }
        return constraints;
    }

    public synchronized void refreshConstraints() {
        constraints = reload(constraints, Constraint.class, CONSTRAINTS, ConstraintObject::new);
    }

    public synchronized EList<OracleIndex> getIndex() {
        if (indexes == null) {
            refreshIndexes();
        }
        return indexes;
    }

    public synchronized void refreshIndexes() {
        indexes = reload(indexes, OracleIndex.class, INDEXES, OracleIndex::new);
    }
}
