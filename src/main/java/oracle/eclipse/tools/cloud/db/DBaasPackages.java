/*
 * Lists the packages of one Oracle schema as remote data: read() refreshes the schema's PACKAGE
 * entries, copies getPackages() and returns only its OraclePackage elements, in order. The parent
 * passed to the constructor is kept only so container() can return it.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasPackages extends RemoteData<List<OraclePackage>> {

    private OracleSchema schema;
    
    private Object parent;
   
  
    
    public DBaasPackages(OracleSchema schema, Object parent) {
        super("Cloud Database Packages");
       
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OraclePackage> read() throws Exception {
        schema.refresh("PACKAGE");       
        EList objs = schema.getPackages();
        
        List objList = new ArrayList(objs);
        ArrayList<OraclePackage> oraPackages = new ArrayList<OraclePackage>();
        // Each call builds a new list, while the elements in it are the schema's own objects.
        for( Object obj : objList ) {
            if( obj instanceof OraclePackage ) {
                oraPackages.add( (OraclePackage) obj );
            }          
        }
        return oraPackages;
    }

    public Object container() {
       return parent;
    }   
        
    
}
