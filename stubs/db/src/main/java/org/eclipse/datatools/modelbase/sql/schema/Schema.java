/* Stand-in for DTP's org.eclipse.datatools.modelbase.sql.schema.Schema: a schema of a database, holding its tables. */
package org.eclipse.datatools.modelbase.sql.schema;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.EList;

public interface Schema extends SQLObject {

    EList<Table> getTables();
}
