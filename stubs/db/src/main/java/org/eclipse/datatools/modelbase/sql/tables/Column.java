/* Stand-in for DTP's org.eclipse.datatools.modelbase.sql.tables.Column: a column of a table. */
package org.eclipse.datatools.modelbase.sql.tables;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

public interface Column extends SQLObject {
}
