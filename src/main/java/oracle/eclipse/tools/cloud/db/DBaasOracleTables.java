/*
 * Lists the tables of one Oracle schema as remote data: read() refreshes the schema's TABLE
 * entries and keeps only the OracleTable elements of getTables(), in order.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

/**
 * Represents the tables of a single database schema.
 * 
 */
public class DBaasOracleTables extends RemoteData<List<OracleTable>> {
    
    private OracleSchema schema;
    
    private Object parent;
    
    /**
     * The parent is kept only so container() can return it.
     */
    public DBaasOracleTables(OracleSchema schema, Object parent) { 
        super("Cloud Database Tables");
       
        this.schema = schema;
        this.parent = parent;
    }
   
    @Override
    protected List<OracleTable> read() throws Exception {
        schema.refresh("TABLE");       
        EList tables = schema.getTables();
        
        List allTables = new ArrayList(tables);
        List<OracleTable> pureTables = new ArrayList<OracleTable>();
        // DBaasOracleViews reads the same getTables() list and picks out OracleView elements, so
        // this type test is what selects tables here; elements that are not OracleTable are
        // skipped.
        for( Object table : allTables ) {
            if( table instanceof OracleTable ) {
                pureTables.add( (OracleTable)  table);
            }
        }
        return pureTables;
    }

    public Object container() {
        return parent;
    }

}
