/*
 * Lazily loaded list of a schema's database links, shown in the cloud view: read refreshes the
 * schema's link catalog from the database and then returns only the OracleDatabaseLink entries.
 * container hands back the parent given at construction.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabaseLink;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.emf.common.util.EList;

public class DBaasDatabaseLinks extends RemoteData<List<OracleDatabaseLink>> {

  private OracleSchema schema;
  private Object parent;

  public DBaasDatabaseLinks(OracleSchema schema, Object parent) {
      super("Cloud Database Links");
      this.schema = schema;
      this.parent = parent;
  }

  @Override
  protected List<OracleDatabaseLink> read() throws Exception {
      // The refresh runs first so getDatabaseLinks reflects the database rather than a previously
      // loaded catalog.
      schema.refresh("DATABASE LINK");
      EList<OracleDatabaseLink> allLinks = schema.getDatabaseLinks();
      // The loop iterates a copy of the EMF list, and the type check keeps only OracleDatabaseLink
      // instances.
      List<?> allObjects = new ArrayList<Object>(allLinks);
      List<OracleDatabaseLink> links = new ArrayList<OracleDatabaseLink>();
      for (Object obj : allObjects) {
          if (obj instanceof OracleDatabaseLink) {
              links.add((OracleDatabaseLink)obj);
          }
      }
      return links;
  }

  public Object container() {
      return parent;
  }
}
