/*
 * Lazily loaded constraint list of an Oracle table: read calls refreshConstraints, then returns
 * the table's Constraint entries. As with the columns holder, no parent is set at construction, so
 * container is null until setContainer; DBaasOracleDatabase hands out one instance per table.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.datatools.modelbase.sql.constraints.Constraint;
import org.eclipse.emf.common.util.EList;

public class DBaasOracleConstraints extends RemoteData<List<Constraint>> {

  private OracleTable table;
  private Object parent;

  public DBaasOracleConstraints(OracleTable table) {
      super("Cloud Database Oracle Table Indexes");
      this.table = table;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected List<Constraint> read() throws Exception {
      // Reloads constraints from the database before reading them, so the list reflects the
      // current table.
      table.refreshConstraints();

      EList<Constraint> allConstraints = table.getConstraints();
      List<?> allObjects = new ArrayList<Object>(allConstraints);
      ArrayList<Constraint> constraints = new ArrayList<Constraint>();
      // Works on a copy of the EMF list and keeps only Constraint instances.
      for (Object obj : allObjects) {
          if (obj instanceof Constraint) {
              constraints.add((Constraint)obj);
          }
      }
      return constraints;
  }

  public Object container() {
      return parent;
  }

  public void setContainer(Object parent) {
      this.parent = parent;
  }
}
