/* Stand-in for DTP's org.eclipse.datatools.modelbase.sql.schema.Database: the catalog model of a connected database. */
package org.eclipse.datatools.modelbase.sql.schema;

import org.eclipse.emf.common.util.EList;

public interface Database extends SQLObject {

    EList<Schema> getSchemas();
}
