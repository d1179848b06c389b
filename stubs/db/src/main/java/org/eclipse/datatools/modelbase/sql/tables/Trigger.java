/* Stand-in for DTP's org.eclipse.datatools.modelbase.sql.tables.Trigger: a trigger on a table. */
package org.eclipse.datatools.modelbase.sql.tables;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

public interface Trigger extends SQLObject {
}
