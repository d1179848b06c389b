/* Stand-in for DTP's org.eclipse.datatools.modelbase.sql.tables.Table: a table or view with its columns and triggers. */
package org.eclipse.datatools.modelbase.sql.tables;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.emf.common.util.EList;

public interface Table extends SQLObject {

    EList<Column> getColumns();

    EList<Trigger> getTriggers();
}
