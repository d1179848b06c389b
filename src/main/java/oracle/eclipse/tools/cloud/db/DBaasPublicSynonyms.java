/*
 * Lists the public synonyms of one Oracle schema: read() refreshes the schema's synonyms, passing
 * true, and returns the OraclePublicSynonym elements of getPublicSynonyms(). container() returns
 * the parent given to the constructor.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePublicSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

/**
 * Represents the public synonyms of a database schema.
 * 
 */
public class DBaasPublicSynonyms extends RemoteData<List<OraclePublicSynonym>> {
    private OracleSchema schema;
    
    private Object parent;

    public DBaasPublicSynonyms(OracleSchema schema, Object parent) {
        super("Cloud Database Public Synonyms");
       
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OraclePublicSynonym> read() throws Exception {
        // Unlike the other schema lists, synonyms use their own refresh call rather than refresh
        // with a type name.
        schema.refreshSynonyms( true );       
        EList objs = schema.getPublicSynonyms();
        
        List objList = new ArrayList(objs);
        ArrayList<OraclePublicSynonym> oraSynonyms = new ArrayList<OraclePublicSynonym>();
        // Elements of other types are skipped, so the result can be shorter than the source list.
        for( Object obj : objList ) {
            if( obj instanceof OraclePublicSynonym ) {
                oraSynonyms.add( (OraclePublicSynonym) obj );
            }          
        }
        return oraSynonyms;
    }

    public Object container() {
        return parent;
    }
}
