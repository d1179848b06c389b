/*
 * Lists the recycle-bin objects of one Oracle schema as remote data: read() refreshes the schema's
 * RECYCLE BIN entries, then returns the OracleRecycleBinObject elements of getRecycleBin() in
 * their original order. The parent supplied at construction is kept only so container() can return
 * it.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasRecycleBinObjs extends RemoteData<List<OracleRecycleBinObject>> {

    private OracleSchema schema;
    
    private Object parent;
   
  
    
    public DBaasRecycleBinObjs(OracleSchema schema, Object parent) {
        super("Cloud Database Recycle Bin Objects");
       
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OracleRecycleBinObject> read() throws Exception {
        // This refresh key contains a space, unlike the single-word keys used for tables, views
        // and the rest.
        schema.refresh("RECYCLE BIN");       
        EList objs = schema.getRecycleBin();
        
        List objList = new ArrayList(objs);
        ArrayList<OracleRecycleBinObject> recycleObjs = new ArrayList<OracleRecycleBinObject>();
        for( Object obj : objList ) {
            if( obj instanceof OracleRecycleBinObject ) {
                recycleObjs.add( (OracleRecycleBinObject) obj );
            }          
        }
        return recycleObjs;
    }

    public Object container() {
       return parent;
    }       
    
}
