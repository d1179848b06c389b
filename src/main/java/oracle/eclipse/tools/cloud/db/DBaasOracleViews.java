/*
 * Lists the views of one Oracle schema: read() refreshes the schema's VIEW entries, then scans
 * getTables() and keeps only the OracleView elements. This is the same list that DBaasOracleTables
 * filters for OracleTable.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleView;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

/**
 * Represents the views of a database schema.
 * 
 */
public class DBaasOracleViews extends RemoteData<List<OracleView>> {

    private OracleSchema schema;
    
    private Object parent;

    public DBaasOracleViews(OracleSchema schema, Object parent) {
        super("Cloud Database Views");
       
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OracleView> read() throws Exception {
       schema.refresh( "VIEW" );       
        // Views come from getTables(), not from a separate accessor, so the instanceof test below
        // is the only thing that separates them from tables.
        EList objs = schema.getTables();
        
        List objList = new ArrayList(objs);
        ArrayList<OracleView> views = new ArrayList<OracleView>();
        for( Object obj : objList ) {
            if( obj instanceof OracleView ) {
                views.add( (OracleView) obj );
            }                      
        }           
       
        return views;
    }

    public Object container() {        
        return parent;
    }

}
