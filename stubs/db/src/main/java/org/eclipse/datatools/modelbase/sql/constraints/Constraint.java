/* Stand-in for DTP's org.eclipse.datatools.modelbase.sql.constraints.Constraint: a constraint of a table. */
package org.eclipse.datatools.modelbase.sql.constraints;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

public interface Constraint extends SQLObject {
}
