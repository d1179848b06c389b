/*
 * Lazily loaded column list for a table; DBaasOracleDatabase keeps one instance per table. read
 * asks tables that implement IOracleColumnRefresher to reload their columns, while other tables
 * return the columns they already hold. The constructor sets no parent, so container returns null
 * until setContainer is called.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.actions.IOracleColumnRefresher;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.EList;

public class DBaasOracleColumns extends RemoteData<List<Column>> {

  private Table table;
  private Object parent;

  public DBaasOracleColumns(Table table) {
    super("Cloud Database Oracle Table Columns");
    this.table = table;
  }

  @Override
  protected List<Column> read() throws Exception {
    // Only refresher tables are reloaded here; for plain tables the result can be whatever was
    // loaded before.
    if (table instanceof IOracleColumnRefresher){
        ((IOracleColumnRefresher)table).refreshColumns();
    }
    EList<Column> allColumns = table.getColumns();
    List<?> allObjects = new ArrayList<Object>(allColumns);
    ArrayList<Column> columns = new ArrayList<Column>();
    // Copies the EMF list, then keeps only Column instances.
    for (Object obj : allObjects) {
        if (obj instanceof Column) {
            columns.add((Column)obj);
        }
     }
    return columns;
  }

  public Object container() {
      return parent;
  }

  public void setContainer(Object parent) {
      this.parent = parent;
  }
}
