/*
 * Lists the indexes of one Oracle table: read() refreshes the table's indexes, copies the index
 * list and returns only its OracleIndex entries, in order. The parent is not a constructor
 * argument here, so container() returns null until setContainer supplies it.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleIndex;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasOracleIndexes extends RemoteData<List<OracleIndex>> {
   
    private OracleTable table;

    private Object parent;
    
   
    public DBaasOracleIndexes(OracleTable table) {  
        super("Cloud Database Oracle Table Indexes");

        this.table = table;
    }

    @Override
    protected List<OracleIndex> read() throws Exception {
        table.refreshIndexes();       
        EList objs = table.getIndex();
        
        // The loop works on a copy, not the table's live EList.
        List objList = new ArrayList(objs);
        ArrayList<OracleIndex> indexes = new ArrayList<OracleIndex>();
        for( Object obj : objList ) {
            if( obj instanceof OracleIndex ) {
               indexes.add( (OracleIndex) obj );
            }          
        }        
        return indexes;
    }

    public Object container() {
        return parent;
    }

    

    public void setContainer(Object p) {
       this.parent = p;
       
    }

}
