/*
 * Lazily loaded list of a schema's materialized views: read refreshes the MATERIALIZED VIEW part
 * of the schema catalog from the database, then filters the result down to OracleMaterializedView
 * entries. container returns the parent given at construction, for use by a tree view.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleMaterializedView;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasMaterializedViews extends RemoteData<List<OracleMaterializedView>> {

    private OracleSchema schema;
    private Object parent;

    public DBaasMaterializedViews(OracleSchema schema, Object parent) {
        super("Cloud Database Materialized Views");
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OracleMaterializedView> read() throws Exception {
        // Must run before getMaterializedViews, otherwise the list would hold whatever was loaded
        // earlier.
        schema.refresh("MATERIALIZED VIEW");
        EList<OracleMaterializedView> allViews = schema.getMaterializedViews();
        List<?> allObjects = new ArrayList<Object>(allViews);
        List<OracleMaterializedView> views = new ArrayList<OracleMaterializedView>();
        // Iterates a copied snapshot; any element that is not an OracleMaterializedView is
        // skipped.
        for (Object obj : allObjects) {
            if (obj instanceof OracleMaterializedView) {
                views.add((OracleMaterializedView)obj);
            }
        }
        return views;
    }

    public Object container() {
        return parent;
    }
}
