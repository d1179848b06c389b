/*
 * Lists the other-user entries of an Oracle schema: read() returns the OracleOtherUser elements of
 * getOtherUsers(), and container() hands back the parent passed to the constructor.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleOtherUser;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

/**
 * Represents database users other than the current user.
 * 
 */
public class DBaasOtherUsers extends RemoteData<List<OracleOtherUser>> {
    
    private OracleSchema schema;
    
    private Object parent;

    public DBaasOtherUsers(OracleSchema schema, Object parent) {
        super("Cloud Database Other Users");
       
        this.schema = schema;
        this.parent = parent;
    }

    @Override
    protected List<OracleOtherUser> read() throws Exception {       
       // Unlike the other schema lists here, no refresh is issued before reading, so the result is
       // whatever getOtherUsers() already holds.
       EList objs = schema.getOtherUsers();      
       List objList = new ArrayList(objs);
       ArrayList<OracleOtherUser> otherUsers = new ArrayList<OracleOtherUser>();       
       // Elements that don't match are skipped, and an empty source list gives an empty result.
       for( Object obj : objList ) {
           if( obj instanceof OracleOtherUser ) {
               otherUsers.add( (OracleOtherUser) obj );
           }                      
       }
       
       return otherUsers;
    }

    public Object container() {
        return parent;
    }

}
