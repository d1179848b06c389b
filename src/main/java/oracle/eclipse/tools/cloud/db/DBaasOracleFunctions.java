/*
 * Lists the user-defined functions of one Oracle schema as remote data: read() refreshes the
 * schema's FUNCTION entries, copies its UDF list and keeps only the OracleFunction entries whose
 * Oracle type is exactly FUNCTION. The parent object is stored only so container() can hand it
 * back.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleFunction;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

/**
 * Represents the functions (user-defined) of a database schema.
 * 
 */
public class DBaasOracleFunctions extends RemoteData<List<OracleFunction>> {

    private OracleSchema schema;
    
    private Object parent;
    
    public DBaasOracleFunctions(OracleSchema schema, Object parent) { 
        super("Cloud Database User Defined Functions");
       
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OracleFunction> read() throws Exception {
        schema.refresh( "FUNCTION" );       
        EList objs = schema.getUDFs();
        
        // The loop walks a copy of the schema's EList, not the live list, and a new result list is
        // built on every call.
        List objList = new ArrayList(objs);
        ArrayList<OracleFunction> funcs = new ArrayList<OracleFunction>();
        for( Object obj : objList ) {
            if( obj instanceof OracleFunction ) {
                // Entries of any other Oracle type are dropped, and the match is exact and
                // case-sensitive.
                if( ((OracleFunction) obj).getOracleType().equals( "FUNCTION"))
                    funcs.add( (OracleFunction) obj );
            }          
        }
        return funcs;
    }

    public Object container() {
        return parent;
    }
    

}
