/*
 * Lazily loaded list of a schema's directory objects: read refreshes the schema's DIRECTORY
 * catalog, then returns only the OracleDirectory entries. The parent passed to the constructor is
 * returned by container for tree navigation.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDirectory;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasDirectories extends RemoteData<List<OracleDirectory>> {

  private OracleSchema schema;
  private Object parent;

  public DBaasDirectories(OracleSchema schema, Object parent) {
      super("Cloud Database Views");
      this.schema = schema;
      this.parent = parent;
  }

  @Override
  protected List<OracleDirectory> read() throws Exception {
      schema.refresh("DIRECTORY");
      EList<OracleDirectory> allDirectories = schema.getDirectories();
      // The loop works on a snapshot of the EMF list, not on the live list, and drops any element
      // that is not an OracleDirectory.
      List<?> allObjects = new ArrayList<Object>(allDirectories);
      List<OracleDirectory> dirs = new ArrayList<OracleDirectory>();
      for (Object obj : allObjects) {
          if (obj instanceof OracleDirectory) {
              dirs.add((OracleDirectory)obj);
          }
      }
      return dirs;
  }

  public Object container() {
      return parent;
  }
}
