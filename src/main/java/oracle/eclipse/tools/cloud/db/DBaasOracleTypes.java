/*
 * Lists the user-defined types of one Oracle schema: read() refreshes the schema's TYPE entries
 * and returns the OracleComposedType elements of getUserDefinedTypes() in order, and drops
 * anything else in that list. container() only hands back the parent given to the constructor.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleComposedType;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

/**
 * Represents the user defined types of a single database schema.
 * 
 */
public class DBaasOracleTypes extends RemoteData<List<OracleComposedType>> {

    private OracleSchema schema;
    
    private Object parent;

    public DBaasOracleTypes(OracleSchema schema, Object parent) {
        super("Cloud Database Oracle User Defined Types");
        
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OracleComposedType> read() throws Exception {
         schema.refresh( "TYPE" );       
        EList objs = schema.getUserDefinedTypes();
        
        // The loop walks a copy of the EList rather than the schema's own list, and a fresh result
        // list is built on every call.
        List objList = new ArrayList(objs);
        ArrayList<OracleComposedType> types = new ArrayList<OracleComposedType>();
        for( Object obj : objList ) {
            if( obj instanceof OracleComposedType ) {
                types.add( (OracleComposedType) obj );
            }          
        }
        return types;
    }

    public Object container() {
       return parent; 
    }
    
    

}
