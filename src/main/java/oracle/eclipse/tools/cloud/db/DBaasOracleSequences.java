/*
 * Lists the sequences of one Oracle schema as remote data: read() refreshes the schema's SEQUENCE
 * entries, then returns a new list that holds only the OracleSequence elements of the schema's
 * sequence list, in the same order. The parent given at construction is only handed back by
 * container().
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSequence;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

/**
 * Represents the sequences of a single database schema.
 * 
 */
public class DBaasOracleSequences extends RemoteData<List<OracleSequence>> {

    private OracleSchema schema;
    
    private Object parent;
 
    public DBaasOracleSequences(OracleSchema schema, Object parent) { 
        super("Cloud Database Oracle Sequences");
       
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OracleSequence> read() throws Exception {
        schema.refresh("SEQUENCE");       
        EList objs = schema.getSequences();
        
        List objList = new ArrayList(objs);
        ArrayList<OracleSequence> seqs = new ArrayList<OracleSequence>();
        // Elements of any other type are skipped, so an empty or mismatched list yields an empty
        // result rather than a cast failure.
        for( Object obj : objList ) {
            if( obj instanceof OracleSequence ) {
                seqs.add( (OracleSequence) obj );
            }          
        }
        return seqs;
    }

    public Object container() {
        return parent;
    }
    
  
}
